/*
 * Runs as a foreground service that keeps the channel and EPG tables of the video content provider
 * filled from web services, and that relays rating events and catch-up checks. onStartCommand
 * reads the first option/value pair from an intent string list and either logs a rating event at
 * once or queues a job code. ServiceHandler runs on its own HandlerThread and turns each code into
 * a posted task that starts an asynchronous Retrofit call. The "dltv_master_ip" option must come
 * before any catalog call, since it sets mCatalogDltvStbUrl and loads the channel cursor. A
 * successful channel reload starts a three-minute refresh of each channel's current program and a
 * per-channel EPG walk; that walk is steered by mEpgFetchInfo, lastEpgFetchChId and mEpgDay.
 */
package net.evvotec.app.tvapp.tvleanback.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.preference.PowerPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.data.VideoContract.VideoEntry;
import net.evvotec.app.tvapp.tvleanback.models.EpgProgramType;
import net.evvotec.app.tvapp.tvleanback.utils.APIClient;
import net.evvotec.app.tvapp.tvleanback.utils.APIInterface;
import net.evvotec.app.tvapp.tvleanback.utils.TcCalendar;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.CheckEpgVideoAvailableResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.FeedModel;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetBoxAuthenInfoResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetBoxAuthenInfoResponseAndroid;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetEpgDataRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetEpgDataResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetLooxChannelInfoResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetLooxChannelInfoTokenRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.WebRatingFrontEndInput;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.WebRatingFrontEndResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchDigialLifeService extends Service {
    private static final String TAG = "FetchDigialLifeService";
    /**
     * Times here are milliseconds, because EnqueueJob hands them to sendMessageDelayed.
     * BACKGROUND_UPDATE_EPG_DELAY is the 10 s pause before a finished EPG walk starts again from
     * day 0. BACKGROUND_FETCH_EPG_DELAY is the 5 s wait after a failed EPG call.
     */
    private static final int BACKGROUND_UPDATE_EPG_DELAY = 10000;
    private static final int BACKGROUND_FETCH_EPG_DELAY = 5000;
    private static final int BACKGROUND_UPDATE_EPG_INTERVAL = 5 * 60 * 1000;
    private static final int BACKGROUND_START_CHECK_EPG_VIDEO_AVAILABLE = 10 * 1000;

    private static final int START_FETCH_EPG_DELAY = 100;
    private static final int START_UPDATE_CURRENT_EPG_DELAY = 3 * 60 * 1000;
    private static final int START_FETCH_BOX_AUTHEN = 10 * 1000;

    /**
     * Job codes that EnqueueJob carries in Message.arg1 and that ServiceHandler switches on;
     * Message.what stays 0 for every one of them.
     */
    private static final int FETCH_UDATE_VIDEO = 0;
    private static final int FETCH_EPG = 1;
    private static final int CHECK_VIDEO_EXPIRE = 2;
    private static final int UPDATE_EPG = 3;
    private static final int FETCH_UDATE_VIDEO_TVINPUT = 4;
    private static final int PUSH_CHANNEL_RATING = 5;
    private static final int FETCH_BOX_AUTHEN_INFO = 6;
    private static final int CHECK_EPG_VIDEO_AVAILABLE_NOW = 7;
    private static final int UPDATE_CURRENT_EPG = 8;

    private static final int FOREGROUND_ID_FETCHDIGITALLIFE = 1;
    /**
     * Highest day offset handed to GetNextEpgFetchLoox. Days 0 and 1 are fetched, then the walk
     * pauses and starts again at 0.
     */
    private static final int MAX_EPG_DAY = 1;
    private static final int FORCE_UPDATE_EPG_WAIT_COUNT = 6;
    public static final int MAX_EPG_FETCH_RETRY = 1;

    private static final int START_CATCHUP_HOURS = 4;

    private static final int BACKGROUND_CHECK_EPG_VIDEO_AVAILABLE_DELAY = 1 * 1000;
    private static final int BACKGROUND_UPDATE_VIDEO_INTERVAL = 5 * 60 * 1000;

    /**
     * Action of the broadcast that returns a catch-up availability result in the int extra
     * "is_available".
     */
    public static String ACTION_QUERY_CATCH_UP = "net.evvotec.app.tvapp.tvleanback.data.FetchDigialLifeService";
    public static String ACTION_RELOAD_CH = "net.evvotec.app.tvapp.tvleanback.data.ReloadChannel";

    /**
     * Cursor over every row of VideoEntry.CONTENT_URI. LoadVideoCusor replaces it and closes the
     * old one, and onDestroy closes it.
     */
    private Cursor mVideoCusor = null;
    /**
     * Shared record of the channel whose EPG is being fetched. FETCH_EPG sets is_valid, and any
     * reply or a channel reload clears it. GetEpgInfo sends nothing while is_valid is false.
     */
    private EpgFetchInfo mEpgFetchInfo;
    private EpgDataHelper mEpgDataHelper;
    private ServiceHandler mServiceHandler;
    private RatingInfo mRatingInfo;
    /**
     * Channel id passed to the helper as the point to continue after; -1 starts from the first
     * channel. It moves on only when an EPG reply is stored or the call fails.
     */
    private int lastEpgFetchChId = -1;
    /**
     * Day offset passed with each FETCH_EPG lookup. It grows by one each time a day's channels run
     * out and is wrapped back to 0 once it passes MAX_EPG_DAY.
     */
    private int mEpgDay = 0;

    /**
     * Arguments for the catch-up check, written by onStartCommand for "check_avaiable_flag_now"
     * and read later by CheckEpgVideoAvailableNow on the handler thread. A value with the wrong
     * number of parts leaves the previous values, or null, in place.
     */
    String check_epg_start;
    String check_epg_stop;
    String check_channel_id;
    String check_ip_port;

    /**
     * Quality percent sent with every catch-up availability query.
     */
    private static final String CATCHUP_QUALITY_PERCENT = "90";

    /**
     * Sets hour, minute and second to zero in GMT+7 and leaves the millisecond field as the
     * calendar gave it. That does not matter to its one caller, which formats only the date.
     */
    public Date TodayMidnight() {
        Calendar calendar = TcCalendar.getInstance(TimeZone.getTimeZone("GMT+7"));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTime();
    }

    /**
     * Formats the date as yyyy-MM-dd in GMT+7. A new formatter is built on each call, so no
     * SimpleDateFormat instance is shared between threads.
     */
    public String GetSqlDateStr(Date theDate) {
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd");

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        return simpleDateFormat.format(theDate);
    }

    /**
     * Same as GetSqlDateStr, with the time of day added in 24-hour form.
     */
    public String GetSqlDateTimeStr(Date theDate) {
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        return simpleDateFormat.format(theDate);
    }

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        /**
         * Bound to the HandlerThread looper from onCreate, so every job and every posted task runs
         * in turn on that one thread.
         */
        private ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Only messages from EnqueueJob reach this switch; a Runnable given to post() is run by
         * the Handler directly and skips handleMessage. An arg1 outside the job codes throws
         * UnsupportedOperationException out of the looper.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case FETCH_EPG:
                    // get next channel info to update epg
                    EpgFetchInfo epgFetchInfo = mEpgDataHelper.GetNextEpgFetchLoox(getApplicationContext(), 1, mEpgDay, "" + lastEpgFetchChId);
                    // Getting the same channel back means the last fetch for it has not answered
                    // yet, so lastEpgFetchChId has not moved past it: a second pass, as a channel
                    // reload starts, is under way. With MAX_EPG_FETCH_RETRY = 1 the first repeat
                    // already reaches the limit, and the break ends this pass while the other
                    // goes on.
                    if (epgFetchInfo.is_valid && epgFetchInfo.channel_id == mEpgFetchInfo.channel_id) {
                        mEpgFetchInfo.retry++;
                        if (mEpgFetchInfo.retry >= MAX_EPG_FETCH_RETRY) {
                            Log.i(TAG, "FETCH_EPG: id_channel: " + epgFetchInfo.channel_id + " retry Fail" + mEpgFetchInfo.retry);
                            break;
                        }
                    }

                    // A valid result is copied field by field into mEpgFetchInfo, because the task
                    // posted by StartGetEpgInfo reads that shared record, not this local one, when
                    // it runs after this message.
                    if (epgFetchInfo.is_valid) {
                        mEpgFetchInfo.channel_id = epgFetchInfo.channel_id;
                        mEpgFetchInfo.epg_start = epgFetchInfo.epg_start;
                        mEpgFetchInfo.epg_stop = epgFetchInfo.epg_stop;
                        mEpgFetchInfo.is_valid = epgFetchInfo.is_valid;
                        StartGetEpgInfo(); // get epg info to update
                    } else {
                        Log.i(TAG, "FETCH_EPG: all channel updated mEpgDay=" + mEpgDay);
                        mEpgDay++;
                        // Resetting to -1 makes the helper start again from the first channel for
                        // the new day, which is no repeat of the channel fetched last.
                        lastEpgFetchChId = -1;
                        mEpgFetchInfo.channel_id = -1;
                        // Trace: when day 0 runs out, mEpgDay becomes 1 and the walk goes on after
                        // 100 ms. When day 1 runs out, it becomes 2, passes MAX_EPG_DAY, is set
                        // back to 0, and the next pass waits 10 s.
                        if (mEpgDay > MAX_EPG_DAY) {
                            mEpgDay = 0;
                            EnqueueJob(FETCH_EPG, BACKGROUND_UPDATE_EPG_DELAY);
                        } else {
                            EnqueueJob(FETCH_EPG, START_FETCH_EPG_DELAY);
                        }
                    }
                    break;

                case FETCH_UDATE_VIDEO:
                    // first fetch channel
                    mEpgFetchInfo.is_valid = false;
                    // is_valid was cleared just above, so a GetEpgInfo task still waiting in the
                    // queue returns without a call while the channel list is reloaded.
                    StartGetChannelInfo(); // get channel info to update
                    break;

                // Runs after each channel's EPG call and after a channel reload. It queries the
                // whole channel table again, so rows changed by a reload are seen, then asks for
                // the next channel at once.
                case UPDATE_EPG:
                    mEpgFetchInfo.ch_count = 0;
                    LoadVideoCusor();
                    EnqueueJob(FETCH_EPG, 0);
                    break;

                // Entry job queued by onStartCommand; it only forwards to the channel reload.
                case CHECK_VIDEO_EXPIRE:
                    // start channel fetch
                    EnqueueJob(FETCH_UDATE_VIDEO, 0);
                    break;
                // These cases post their task to this same handler, so the task runs after the
                // current message rather than inside it.
                case FETCH_UDATE_VIDEO_TVINPUT:
                    StartTvInputFeedLive();
                    break;
                case PUSH_CHANNEL_RATING:
                    StartPushChannelRating();
                    break;
                case FETCH_BOX_AUTHEN_INFO:
                    StartGetBoxAuthenInfo();
                    break;
                case CHECK_EPG_VIDEO_AVAILABLE_NOW:
                    StartCheckEpgVideoAvailableNow();
                    break;
                case UPDATE_CURRENT_EPG:
                    StartUpdateCurrentEpg();
                    break;
                default:
                    throw new UnsupportedOperationException(TAG + ": Unknown message " );
            }
        }
    }


    /**
     * Any job can be queued from any thread, since sendMessageDelayed hands the message to the
     * handler's own looper. A delay of 0 still waits behind messages that are already due.
     */
    private void EnqueueJob(int command, int delay_ms) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = command;
        mServiceHandler.sendMessageDelayed(msg, delay_ms);
    }

    /**
     * Builds a notification channel and an ongoing notification for startForeground under
     * FOREGROUND_ID_FETCHDIGITALLIFE. Older versions use the same id with an empty Notification.
     */
    @android.annotation.TargetApi(Build.VERSION_CODES.O)
    private void startAndroidOForeground() {
        String NOTIFICATION_CHANNEL_ID = "LooxTV";

        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = builder.setOngoing(true)
                .setSmallIcon(R.drawable.loox_logo)
                .setContentTitle("LooxTV service is running")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(FOREGROUND_ID_FETCHDIGITALLIFE, notification);
    }

    /**
     * Restores the program type list cached as JSON under "global_program_types", so
     * MainApplication has it before the first catalog reply. A missing key or an empty list leaves
     * the current value untouched. The TypeToken gives Gson the element type of the list.
     */
    private void LoadBackupProgramTypes() {
        String obj = PowerPreference.getDefaultFile().getString("global_program_types", null);

        if (obj != null) {
            Gson gson = new Gson();
            List<EpgProgramType> epgProgramTypeArrayList = gson.fromJson(obj, new TypeToken<List<EpgProgramType>>(){}.getType());
            if (epgProgramTypeArrayList != null && epgProgramTypeArrayList.size() > 0) {
                MainApplication.setEpgProgramType(epgProgramTypeArrayList);
                Log.d(TAG, "N_DEBUG: Load " + epgProgramTypeArrayList.size() + " EPG program type from cache");
            }
        }
    }

    /**
     * Writes only non-empty lists, so an empty reply never overwrites the cache that
     * LoadBackupProgramTypes reads at the next start.
     */
    private void SaveBackupProgramTypes(List<EpgProgramType> epgProgramTypeArrayList) {
        if (epgProgramTypeArrayList != null && epgProgramTypeArrayList.size() > 0) {
            Gson gson = new Gson();
            String obj = gson.toJson(epgProgramTypeArrayList);
            PowerPreference.getDefaultFile().putString("global_program_types", obj);
            Log.d(TAG, "N_DEBUG: Save " + epgProgramTypeArrayList.size() + " EPG program type to cache");
        }
    }

    /**
     * Started-only service: returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }

    /**
     * Enters foreground mode before any work, then creates the worker thread, the shared helpers
     * and the handler. onCreate runs before onStartCommand, so the handler exists before the first
     * job is queued.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startAndroidOForeground();
        } else {
            startForeground(FOREGROUND_ID_FETCHDIGITALLIFE, new Notification());
        }

        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mEpgFetchInfo = new EpgFetchInfo();
        mEpgDataHelper = new EpgDataHelper();
        mRatingInfo = new RatingInfo(getApplicationContext());

        mServiceHandler = new ServiceHandler(thread.getLooper());

        LoadBackupProgramTypes();
    }

    /**
     * Key of the string-list extra read by onStartCommand; the list holds option and value pairs.
     */
    public static final class WebServiceEntry {
        public static final String WS_RATING_OPTION = "WebServiceOption";
    }

    /**
     * Base URL of the catalog service, set only by the "dltv_master_ip" option from a string
     * resource. GetLooxChannelInfo, UpdateCurrentEpg and GetBoxAuthenInfo all build their client
     * from it, so it must be set before their jobs run.
     */
    private String mCatalogDltvStbUrl;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ArrayList<String> WebServiceOption;
        WebServiceOption = intent.getStringArrayListExtra(WebServiceEntry.WS_RATING_OPTION);

        try {
            // The try covers only this check. A missing list or an odd count returns early and
            // queues no job.
            if ((WebServiceOption == null) || (WebServiceOption.size() < 2) || (WebServiceOption.size() % 2 != 0)) {
                Log.d(TAG, "onStartCommand: option invalid");
                return START_REDELIVER_INTENT;
            }
        }
        catch (Exception ex) {
            Log.d(TAG, "onStartCommand: " + ex.getMessage());
            return START_REDELIVER_INTENT;
        }

        String option;
        String value;
        int current_step;
        int msg;
        String EffectiveParam = null;

        option = WebServiceOption.get(0);
        value = WebServiceOption.get(1);

        current_step = -1;

        // Maps the option text to a step number. An unknown option keeps -1 and falls to the
        // default case, which does nothing.
        switch (option) {
            case "dltv_master_ip":
                current_step = 0;
                break;

            case "rating_log_start":
                current_step = 1;
                break;

            case "rating_log_stop":
                current_step = 2;
                break;

            case "rating_log_send_immediately":
                current_step = 3;
                break;

            case "rating_log_resend_immediately":
                current_step = 4;
                break;

            case "check_avaiable_flag_now":
                current_step = 5;
                break;

            default:
                break;
        }

        switch (current_step) {
            default:
                break;

            // Loads the channel cursor and queues the reload. The reload starts 1 s later when no
            // group tags are stored, and at once otherwise.
            case 0:
                String groupTags = MainApplication.getUtils().readStringGlobalSetting("groupsTag");

                EffectiveParam = getString(R.string.channels_server_url);

                String[] IPPortGroup = value.split(":");

                mCatalogDltvStbUrl = EffectiveParam;

                Log.d(TAG, "service starting url[" + mCatalogDltvStbUrl + "]");

                LoadVideoCusor();
                msg = CHECK_VIDEO_EXPIRE;
                EnqueueJob(msg, groupTags.isEmpty() ? 1000 : 0);// Check for video expire, epg update require this
                break;
            // Start and stop are logged only when the play state allows it. A second start without
            // a stop, or a stop without a start, is only reported in the log.
            case 1:
                if (mRatingInfo.IsPlayStarted()) {
                    Log.d(TAG, "onStartCommand: FIXME: channel is already start!");
                } else {
                    mRatingInfo.LogStartPlay(getApplicationContext(), value);
                }
                break;
            case 2:
                if (!mRatingInfo.IsPlayStarted()) {
                    Log.d(TAG, "onStartCommand: FIXME: channel is not started!");
                } else {
                    mRatingInfo.LogStopPlay(getApplicationContext());
                }
                break;
            // Records the event given in value, then sends the rating record on the worker thread.
            // Case 4 sends what is already stored without adding an event.
            case 3:
                mRatingInfo.LogRatingInfo(getApplicationContext(), value);
                msg = PUSH_CHANNEL_RATING;
                EnqueueJob(msg, 0);
                break;
            case 4:
                msg = PUSH_CHANNEL_RATING;
                EnqueueJob(msg, 0);
                break;
            case 5:
                // value: epg start, epg stop, channel id, ip and port
                String[] check_ip_param = value.split(",");
                // With other than four parts the fields keep their earlier values, and the check
                // below is still queued with them.
                if (check_ip_param.length == 4) {
                    check_epg_start = check_ip_param[0];
                    check_epg_stop = check_ip_param[1];
                    check_channel_id = check_ip_param[2];
                    check_ip_port = check_ip_param[3];
                }

                // start service task
                msg = CHECK_EPG_VIDEO_AVAILABLE_NOW;
                EnqueueJob(msg, 0);
                break;
        }

        return START_REDELIVER_INTENT;
    }

    /**
     * Saves rating state first so it survives the stop. Quitting the looper drops queued jobs and
     * posted tasks. Calls already sent may still answer, but the EnqueueJob calls made by their
     * callbacks are refused by the quit looper.
     */
    @Override
    public void onDestroy() {
        mRatingInfo.SaveRatingInfo(getApplicationContext());
        // The jobs reschedule themselves, so they end only with their thread.
        mServiceHandler.getLooper().quit();
        if (mVideoCusor != null) {
            mVideoCusor.close();
        }
        Log.d(TAG, "onDestroy");
    }

    /**
     * Copies the cursor's current row into mEpgFetchInfo, reading each column by name through
     * getData. It returns false when there is no cursor or no rows. A missing or non-numeric
     * id_channel makes parseInt throw NumberFormatException.
     */
    private boolean LoadEpgFetchInfo()
    {
        if (mVideoCusor == null || mVideoCusor.getCount() == 0) {
            Log.d(TAG, "LoadEpgFetchInfo: no channel to load EPG info");
            return false;
        }

        mEpgFetchInfo.channel_refid = getData(mVideoCusor, "dltv_refid");
        mEpgFetchInfo.epginfo = getData(mVideoCusor, "epginfo");
        mEpgFetchInfo.epginfo_md5 = getData(mVideoCusor, "epginfo_md5");
        mEpgFetchInfo.programinfo = getData(mVideoCusor, "programinfo");
        mEpgFetchInfo.channel_id = Integer.parseInt(getData(mVideoCusor, "id_channel"));
        mEpgFetchInfo.channelCommunity = getData(mVideoCusor, "community");
        mEpgFetchInfo.categoryName= getData(mVideoCusor, "category");
        mEpgFetchInfo.urlLive = getData(mVideoCusor, "video_url");
        mEpgFetchInfo.NamChannel = getData(mVideoCusor, "suggest_text_1");

        return true;
    }
    /**
     * Replaces the cursor with a fresh query of all channel rows, positioned on the first row. A
     * null result from the provider throws, and on the handler thread that exception leaves the
     * looper.
     */
    private void LoadVideoCusor()
    {
        if (mVideoCusor != null) {
            mVideoCusor.close();
            mVideoCusor = null;
        }

        mVideoCusor = getApplicationContext().getContentResolver().query(VideoEntry.CONTENT_URI, null, null, null, null);
        if (mVideoCusor != null) {
            mVideoCusor.moveToFirst();
            Log.d(TAG, "Channel count = " + mVideoCusor.getCount());
        }
        else {
            throw new IllegalArgumentException(TAG + ": Invalid Video Cusor  ");
        }
    }

    /**
     * Moves forward one row. It returns false with no cursor or on the last row, and leaves the
     * position unchanged in that case.
     */
    private boolean NextVideoChannel()
    {
        if (mVideoCusor == null || mVideoCusor.isLast()) {
            return false;
        }

        mVideoCusor.moveToNext();
        return true;
    }

    /**
     * Removes only rows whose studio is "EVVOTEC". Rows from other sources, such as satellite
     * channels, stay.
     */
    private void DeleteVideoContent() {
        // The query only checks that the table has any rows; the delete then matches on the studio
        // column.
        Cursor cursor = getApplicationContext().getContentResolver().query(VideoEntry.CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            String studio = new String("EVVOTEC");
            String selectionClause = "studio" + "=\"" + studio + "\"";
            int NoDelCount = getApplicationContext().getContentResolver().delete(VideoEntry.CONTENT_URI, selectionClause, null);
            Log.d(TAG, "DeleteVideoContent: Clear previous WS channel count= " + NoDelCount);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void DeleteAllTvInputContents() {
        String selectionClause;
        // Queries by the satellite category name first, so the delete is skipped when no row
        // matches.
        Cursor cursor = getApplicationContext().getContentResolver().query(VideoEntry.CONTENT_URI, null, selectionClause = "category" + "=\"" + getResources().getString(R.string.satellite_category_name) + "\"", null, null);
        if (cursor != null && cursor.getCount() > 0) {
            selectionClause = "category" + "=\"" + getResources().getString(R.string.satellite_category_name) + "\"";
            int NoDelCount = getApplicationContext().getContentResolver().delete(VideoEntry.CONTENT_URI, selectionClause, null);
            Log.d(TAG, "Update, Clear previous TvInput channel count= " + NoDelCount);
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    private void DeleteEpgContent(String idChannel)
    {
        // The id goes into the selection without quotes, so it must be numeric text such as "12".
        String selectionClause = "id_channel" + "=" + idChannel;
        int NoDelCount = getApplicationContext().getContentResolver().delete(VideoEntry.EPG_CONTENT_URI, selectionClause, null);
        Log.d(TAG, "DeleteEpgContent: Ch ID= " + idChannel + " Clear previous EPG count= " + NoDelCount);
    }

    private void DeleteAllEpgContent() {
        // clear EPG that ended before today
        String selectionClause;
        String studio = new String("EVVOTEC");
        selectionClause = "studio" + "=\"" + studio + "\"";
        // epg_stop is compared as text with today's bare date. Suppose epg_stop holds yyyy-MM-dd
        // HH:mm:ss text. A stop of today at 00:30:00 shares the date prefix and is longer, so it
        // sorts after the bare date and stays. Any stop on an earlier day sorts before it and is
        // deleted.
        selectionClause += " AND " + "epg_stop" + "<" + "\"" + GetSqlDateStr(TodayMidnight()) + "\"";
        int NoDelCount = getApplicationContext().getContentResolver().delete(VideoEntry.EPG_CONTENT_URI, selectionClause, null);
        Log.d(TAG, "DeleteAllEpgContent: Clear previous EPG count= " + NoDelCount);
    }

    /**
     * Returns null when the cursor has no column of that name.
     */
    private String getData(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        return (columnIndex >= 0) ? cursor.getString(columnIndex) : null;
    }

    /**
     * The task reads mEpgFetchInfo when it runs, not when it is posted. A change made in between,
     * such as a channel reload clearing is_valid, is what GetEpgInfo sees.
     */
    private void StartGetEpgInfo() {
        // execute a query call.

        mServiceHandler.post(() -> {
            GetEpgInfo(mEpgFetchInfo.channel_id, mEpgFetchInfo.epg_start, mEpgFetchInfo.epg_stop);
        });
    }

    /**
     * Sends one EPG request for a channel and time window. A stored reply queues UPDATE_EPG, which
     * reloads the cursor and leads back to FETCH_EPG for the next channel.
     */
    private void GetEpgInfo(int channel_id, String epg_start, String epg_stop) {
        if (mEpgFetchInfo.is_valid == false) {
            Log.d(TAG, " "
                    + "GetEpgInfo: EPG fetch info is invalid, getAPIStatus EPG cancled!");
            return;
        }

        // retrofit instance
        Resources resources = getApplicationContext().getResources();
        final String baseURL = resources.getString(R.string.loox_ws_server_url);
        //Creating an object of our api interface
        APIInterface api = new APIClient().getClient(baseURL).create(APIInterface.class);

        GetEpgDataRequest getEpgDataRequest = new GetEpgDataRequest(channel_id, epg_start, epg_stop);
        Log.d(TAG, "GetEpgInfo: id_channel: " + channel_id + " epg_start: " + epg_start + " epg_stop: " + epg_stop);

        Call<GetEpgDataResponse> call = api.GetEpgData(getEpgDataRequest);
        // Process asynchronously
        call.enqueue(new Callback<GetEpgDataResponse>() {
            // override call rule
            @Override
            public void onResponse(Call<GetEpgDataResponse> call, Response<GetEpgDataResponse> response) {

                // is_valid is cleared on every reply, whatever its status, so no queued GetEpgInfo
                // task sends again until FETCH_EPG picks a channel.
                mEpgFetchInfo.is_valid = false;

                // An error status or an empty body returns without queuing UPDATE_EPG and without
                // moving lastEpgFetchChId. The EPG chain then goes on only when UPDATE_EPG is
                // queued again, as after a channel reload.
                if (!response.isSuccessful()) {
                    Log.d(TAG, "GetEpgInfo: response code: " + response.code());
                    return;
                }

                // Successful response = response code: 2XX
                GetEpgDataResponse getEpgDataResponse = response.body();
                if (getEpgDataResponse == null) {
                    Log.d(TAG, "GetEpgInfo: response body is null");
                    return;
                }
                GetEpgDataResponse.MsgDesc msgDesc = getEpgDataResponse.getMsgDesc();
                if (msgDesc == null) {
                    Log.d(TAG, "GetEpgInfo: data body is null");
                    return;
                }
                // Fetch channel EPG
                VideoDbBuilder videoDbBuilder = new VideoDbBuilder(getApplicationContext());
                // No rows are deleted before this insert. Old EPG is cleared only by
                // DeleteAllEpgContent during a channel reload.
                List<ContentValues> contentValues = videoDbBuilder.BuildEpgContent(msgDesc.getEpgData());
                int insertCount = 0;
                ContentValues[] bulkToInsert = new ContentValues[contentValues.size()];
                // Move the ContentValues into the array
                contentValues.toArray(bulkToInsert);

                int rowsInserted = getApplicationContext().getContentResolver()
                        .bulkInsert(VideoEntry.EPG_CONTENT_URI, bulkToInsert);

                insertCount += rowsInserted;

                contentValues.clear();

                Log.d(TAG, "GetEpgInfo: id_channel: " + channel_id + " epg_start: " + epg_start + " epg_stop: " + epg_stop + " EPG insert: " + insertCount );

                // Recording the channel and resetting retry lets FETCH_EPG continue after this
                // channel on its next run.
                lastEpgFetchChId = channel_id;
                mEpgFetchInfo.retry = 0;

                // next one
                EnqueueJob(UPDATE_EPG, START_FETCH_EPG_DELAY);
            }

            // override failure call
            @Override
            public void onFailure(Call<GetEpgDataResponse> call, Throwable t) {
                Log.i(TAG,"GetEpgInfo: Load fail");
                call.cancel();
                mEpgFetchInfo.is_valid = false;
                // A network failure goes on with the next channel after 5 s, starting from a fresh
                // cursor; the failed channel is fetched again in the next pass.
                lastEpgFetchChId = channel_id;
                EnqueueJob(UPDATE_EPG, BACKGROUND_FETCH_EPG_DELAY); // Next
            }
        });
    }

    private void StartGetChannelInfo() {
        // execute a query call.
        mServiceHandler.post(this::GetLooxChannelInfo);
    }

    private void StartUpdateCurrentEpg()
    {
        // execute a query call.
        Log.d(TAG, "StartUpdateCurrentEpg running");
        mServiceHandler.post(this::UpdateCurrentEpg);
    }

    /**
     * Fetches the channel list with each channel's program. Each program running now is written as
     * its channel's current program, then the program type list is refreshed and the job queues
     * itself again.
     */
    private void UpdateCurrentEpg() {
        // retrofit instance
        APIInterface api = new APIClient().getClient(mCatalogDltvStbUrl).create(APIInterface.class);

        String tag =  MainApplication.getUtils().readStringGlobalSetting("groupsTag");
        // split on an empty setting gives one empty string, so the request carries [""] rather
        // than an empty list. A setting with two comma-separated tags gives a list of two.
        ArrayList<String> groupsTag = new ArrayList<String>(Arrays.asList(tag.split(",")));
        Log.d(TAG, "GroupTags:" + tag + " tags:" + groupsTag.toString());

        GetLooxChannelInfoTokenRequest request = new GetLooxChannelInfoTokenRequest(groupsTag);
        Log.d(TAG, "GetLooxChannelInfoTokenRequest:" + request.getClass().toString());

        Call<GetLooxChannelInfoResponse> call = api.GetLooxChannelInfoToken(request);

        // Process asynchronously
        call.enqueue(new Callback<GetLooxChannelInfoResponse>() {
            // override call rule
            @Override
            public void onResponse(Call<GetLooxChannelInfoResponse> call, Response<GetLooxChannelInfoResponse> response) {
                if (!response.isSuccessful()) {
                    Log.d(TAG, "UpdateCurrentEpg fail response: " + response.code());
                    return;
                }
                // Successful response = response code: 2XX
                GetLooxChannelInfoResponse dataBody = response.body();
                if (dataBody == null) {
                    Log.d(TAG,"UpdateCurrentEpg:response body is null ");
                    return;
                }

                ArrayList<FeedModel> tmpFeedModels = dataBody.getData();
                if (tmpFeedModels == null) {
                    return;
                }
                for (int i = 0; i < tmpFeedModels.size(); i++) {
                    FeedModel feedModel = tmpFeedModels.get(i);
                    String channel = "" + feedModel.getIdChannel();
                    String community = (feedModel.getCommunity() != null) ? feedModel.getCommunity().toString() : "null";
                    @SuppressWarnings("ConstantConditions")
                    String epgName = feedModel.getNamEpgTh();
                    String epgStart = feedModel.getEpgStart();
                    String epgStop = feedModel.getEpgStop();
                    String epgId = feedModel.getIdEpg().toString();
                    String epgProgId = feedModel.getIdProgram().toString();
                    String epgPosterImg = feedModel.getEpgImage();
                    String epgBgImg = feedModel.getChannelImage();
                    Map<?, ?> tmpProgType = (Map<?, ?>) feedModel.getProgramType();
                    // concatnate map
                    String tmpProgTypeBuffer = "";
                    boolean bTypeFound99 = false;
                    for (Map.Entry<?, ?> pTyp: tmpProgType.entrySet()) {
                        String tmpString = "" + pTyp.getKey();
                        if (tmpString.equals("99")) {
                            bTypeFound99 = true;
                        }
                        // Keys are joined with commas in the map's iteration order, with no comma
                        // before the first key.
                        tmpProgTypeBuffer = tmpProgTypeBuffer.isEmpty() ? tmpProgTypeBuffer + pTyp.getKey() : tmpProgTypeBuffer + "," + pTyp.getKey();
                    }

                    // Every program ends up with type 99. Keys 3 and 7 give "3,7,99", and an empty
                    // map gives "99". A map that already has 99 keeps it in place, with no second
                    // copy.
                    if (bTypeFound99 == false) {
                        if (!tmpProgTypeBuffer.isEmpty())
                            tmpProgTypeBuffer += ",99";
                        else
                            tmpProgTypeBuffer = "99";
                    }

                    // Replace on current program
                    long currentTime = System.currentTimeMillis()/1000;

                    // Both times are cut to whole seconds so they compare with currentTime. A
                    // program counts as current when start <= now < stop: start 100 and stop 200
                    // match now from 100 to 199, but not 200.
                    long startEpgTime = Utils.parseStdDateTime(epgStart).getTime()/1000;
                    long stopEpgTime = Utils.parseStdDateTime(epgStop).getTime()/1000;

                    if ((startEpgTime <= currentTime) && (stopEpgTime > currentTime)) {
                        // Replace current program
                        mEpgDataHelper.UpdateChannelCurrentProgram(getApplicationContext(), channel, epgName, community, epgStart, epgStop,
                                tmpProgTypeBuffer, epgId, epgProgId, epgBgImg, epgPosterImg);
                        Log.d(TAG, "UpdateCurrentEpg: Replace with, Channel: " + channel + " EpgName:" + epgName + " Start: " + epgStart + " ,Stop: " + epgStop + " ,comunity: " + community
                                + " ,progType: " + tmpProgTypeBuffer + " ,epgId: " + epgId + " ,epgProgId: " + epgProgId);
                    } else {
                        Log.d(TAG, "UpdateCurrentEpg: No Replace with, Channel: " + channel + " EpgName:" + epgName + " Start: " + epgStart + " ,Stop: " + epgStop + " ,comunity: " + community
                                + " ,progType: " + tmpProgTypeBuffer + " ,epgId: " + epgId + " ,epgProgId: " + epgProgId);
                    }
                }

                Log.d(TAG, String.format("UpdateCurrentEpg: size: %d", tmpFeedModels.size()) );

                // The program types are rebuilt from the same reply and cached again, so the cache
                // follows the latest successful reply.
                VideoDbBuilder videoDbBuilder = new VideoDbBuilder(getApplicationContext());
                List<EpgProgramType> epgProgramTypeArrayList = videoDbBuilder.BuildProgramCatagory(dataBody.getData());
                MainApplication.setEpgProgramType(epgProgramTypeArrayList);
                SaveBackupProgramTypes(epgProgramTypeArrayList);
            }
            // override failure call
            @Override
            public void onFailure(Call<GetLooxChannelInfoResponse> call, Throwable t) {
                Log.d(TAG,"UpdateCurrentEpg: Load fail");
                call.cancel();
            }
        });

        // Queued right after the call is sent, outside the callbacks, so the next refresh comes
        // three minutes later whatever the reply.
        EnqueueJob(UPDATE_CURRENT_EPG,START_UPDATE_CURRENT_EPG_DELAY);
    }

    /**
     * Reloads the channel table from the catalog. It removes the EVVOTEC rows and EPG from earlier
     * days, inserts the new rows, and queues both follow-up jobs. A failed call or an error status
     * leaves the table as it was and queues nothing.
     */
    private void GetLooxChannelInfo() {
        // retrofit instance
        APIInterface api = new APIClient().getClient(mCatalogDltvStbUrl).create(APIInterface.class);

        String tag =  MainApplication.getUtils().readStringGlobalSetting("groupsTag");
        ArrayList<String> groupsTag = new ArrayList<String>(Arrays.asList(tag.split(",")));
        Log.d(TAG, "GroupTags:" + tag + " tags:" + groupsTag.toString());
        GetLooxChannelInfoTokenRequest request = new GetLooxChannelInfoTokenRequest(groupsTag);
        Log.d(TAG, "GetLooxChannelInfoTokenRequest:" + request.getClass().toString());
        Call<GetLooxChannelInfoResponse> call = api.GetLooxChannelInfoToken(request);
        // Process asynchronously
        call.enqueue(new Callback<GetLooxChannelInfoResponse>() {
            // override call rule
            @Override
            public void onResponse(Call<GetLooxChannelInfoResponse> call, Response<GetLooxChannelInfoResponse> response) {
                if (!response.isSuccessful()) {
                    Log.d(TAG, "GetLooxChannelInfo fail response: " + response.code());
                    return;
                }
                // Successful response = response code: 2XX
                GetLooxChannelInfoResponse dataBody = response.body();
                if (dataBody == null) {
                    Log.d(TAG,"GetLooxChannelInfo:response body is null ");
                    return;
                }

                VideoDbBuilder videoDbBuilder = new VideoDbBuilder(getApplicationContext());
                List<ContentValues> videoContentValues = videoDbBuilder.BuildVideoContent(dataBody.getData());
                Log.d(TAG,"GetLooxChannelInfo  process " + videoContentValues.size() + " channels");

                // The delete and insert are separate calls, so readers can briefly see no EVVOTEC
                // channels. Old EPG from earlier days is cleared at the same point.
                DeleteVideoContent();
                DeleteAllEpgContent();

                List<EpgProgramType> epgProgramTypeArrayList = videoDbBuilder.BuildProgramCatagory(dataBody.getData());
                MainApplication.setEpgProgramType(epgProgramTypeArrayList);
                SaveBackupProgramTypes(epgProgramTypeArrayList);
                // Insert
                ContentValues[] contentToInserts = new ContentValues[videoContentValues.size()];
                // Move the ContentValues into the array
                videoContentValues.toArray(contentToInserts);

                getApplicationContext().getContentResolver().bulkInsert(VideoEntry.CONTENT_URI,contentToInserts);

                videoContentValues.clear();
                // UPDATE_CURRENT_EPG starts the three-minute current-program refresh. UPDATE_EPG
                // starts the EPG walk 100 ms later on the reloaded cursor.
                EnqueueJob(UPDATE_CURRENT_EPG,START_UPDATE_CURRENT_EPG_DELAY);
                EnqueueJob(UPDATE_EPG,START_FETCH_EPG_DELAY);
            }
            // override failure call
            @Override
            public void onFailure(Call<GetLooxChannelInfoResponse> call, Throwable t) {
                Log.d(TAG,"GetLooxChannelInfo: Load fail");
                call.cancel();
            }
        });
    }

    public void StartTvInputFeedLive() {
        // execute a query call.
        mServiceHandler.post(this::FeedLiveTvInput);
    }

    /**
     * Replaces the satellite channel rows with the channels listed by the named TV input. The new
     * rows are built first, then the old satellite rows are deleted and the new ones inserted, so
     * an empty list leaves no satellite rows at all.
     */
    private void FeedLiveTvInput() {

        String inputId = "com.arcadyan.dvbs/.tv.DVBTvInputService";
        VideoDbBuilder videoDbBuilder = new VideoDbBuilder(getApplicationContext());
        List<ContentValues> videoContentValues = videoDbBuilder.fetchTvInput(inputId);

        ContentValues[] contentToInserts = new ContentValues[videoContentValues.size()];
        // Move the ContentValues into the array
        videoContentValues.toArray(contentToInserts);

        // Delete existing satellite contents
        DeleteAllTvInputContents();
        int rowsInserted = getApplicationContext().getContentResolver().bulkInsert(VideoEntry.CONTENT_URI,contentToInserts);
        Log.d(TAG,"FeedLiveTvInput insert  " + rowsInserted + " channels");
    }

    private void StartPushChannelRating() {
        // execute a query call.
        mServiceHandler.post(this::PushChannelRating);
    }

    /**
     * Sends the rating record built from mRatingInfo to the rating server. The outcome is only
     * logged: there is no retry and mRatingInfo is not changed.
     */
    private void PushChannelRating() {
        // retrofit instance
        Resources resources = getApplicationContext().getResources();
        final String baseURL = resources.getString(R.string.dltv_ws_server_url);

        // setup the request
        WebRatingFrontEndInput webRatingFrontEndInput = new WebRatingFrontEndInput(mRatingInfo);
        Log.v(TAG, "PushChannelRating info , event_time:"+ webRatingFrontEndInput.event_time +
                ", event_action:" + webRatingFrontEndInput.event_action +
                ", site_id:" + webRatingFrontEndInput.site_id +
                ", user_id:" + webRatingFrontEndInput.user_id +
                ", uuid:" + webRatingFrontEndInput.uuid +
                ", os_platform:" + webRatingFrontEndInput.os_platform +
                ", device_brand_model:" + webRatingFrontEndInput.device_brand_model +
                ", channel_name:" + webRatingFrontEndInput.channel_name +
                ", program_name:" + webRatingFrontEndInput.program_name +
                ", content_type:" + webRatingFrontEndInput.content_type +
                ", app_name:" + webRatingFrontEndInput.app_name +
                ", app_version:" + webRatingFrontEndInput.app_version);

        //Creating an object of our api interface
        APIInterface api = new APIClient().getClient(baseURL).create(APIInterface.class);

        Call<WebRatingFrontEndResponse> call = api.ReportWebRating(webRatingFrontEndInput);

        // Process asynchronously
        call.enqueue(new Callback<WebRatingFrontEndResponse>() {
            // override call rule
            @Override
            public void onResponse(Call<WebRatingFrontEndResponse> call, Response<WebRatingFrontEndResponse> response) {
                if (!response.isSuccessful()) {
                    Log.d(TAG, "PushChannelRating fail response: " + response.code());
                    return;
                }

                // Successful response = response code: 2XX
                WebRatingFrontEndResponse dataBody = response.body();
                if (dataBody == null) {
                    Log.d(TAG,"PushChannelRating:response body is null ");
                    return;
                }

                Log.d(TAG,"PushChannelRating:response: save: " + dataBody.getWebRatingReturn());
            }

            // override failure call
            @Override
            public void onFailure(Call<WebRatingFrontEndResponse> call, Throwable t) {
                Log.d(TAG,"PushChannelRating: Load fail");
                call.cancel();
            }
        });
    }

    private void StartGetBoxAuthenInfo() {
        // execute a query call.
        mServiceHandler.post(this::GetBoxAuthenInfo);
    }

    private void GetBoxAuthenInfo() {
        // retrofit instance
        APIInterface api = new APIClient().getClient(mCatalogDltvStbUrl).create(APIInterface.class);

        // The request type depends on the catalog URL: any URL containing ":808", such as one with
        // port 808 or 8080, uses the Android variant. Either reply stores the serial number in
        // mRatingInfo and saves it at once, so it outlives the service.
        if (mCatalogDltvStbUrl.contains(":808")) {
            Call<GetBoxAuthenInfoResponseAndroid> call = api.GetBoxAuthenInfoAndroid();

            // Process asynchronously
            call.enqueue(new Callback<GetBoxAuthenInfoResponseAndroid>() {
                // override call rule
                @Override
                public void onResponse(Call<GetBoxAuthenInfoResponseAndroid> call,
                        Response<GetBoxAuthenInfoResponseAndroid> response) {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "GetBoxAuthenInfo fail response: " + response.code());
                        return;
                    }

                    // Successful response = response code: 2XX
                    GetBoxAuthenInfoResponseAndroid dataBody = response.body();
                    if (dataBody == null) {
                        Log.d(TAG, "GetBoxAuthenInfo:response body is null ");
                        return;
                    }

                    // Store the box serial number
                    mRatingInfo.SetSerialNo(getApplicationContext(), dataBody.GetSerialNo());
                    mRatingInfo.SaveRatingInfo(getApplicationContext());

                    Log.d(TAG, "GetBoxAuthenInfo SerialNo: " + mRatingInfo.site_id);
                }

                // override failure call
                @Override
                public void onFailure(Call<GetBoxAuthenInfoResponseAndroid> call, Throwable t) {
                    Log.d(TAG, "GetBoxAuthenInfo: Load fail");
                    call.cancel();
                }
            });
        } else {
            Call<GetBoxAuthenInfoResponse> call = api.GetBoxAuthenInfo();

            // Process asynchronously
            call.enqueue(new Callback<GetBoxAuthenInfoResponse>() {
                // override call rule
                @Override
                public void onResponse(Call<GetBoxAuthenInfoResponse> call,
                        Response<GetBoxAuthenInfoResponse> response) {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "GetBoxAuthenInfo fail response: " + response.code());
                        return;
                    }

                    // Successful response = response code: 2XX
                    GetBoxAuthenInfoResponse dataBody = response.body();
                    if (dataBody == null) {
                        Log.d(TAG, "GetBoxAuthenInfo:response body is null ");
                        return;
                    }

                    // Store the box serial number
                    mRatingInfo.SetSerialNo(getApplicationContext(), dataBody.GetSerialNo());
                    mRatingInfo.SaveRatingInfo(getApplicationContext());

                    Log.d(TAG, "GetBoxAuthenInfo SerialNo: " + mRatingInfo.site_id);
                }

                // override failure call
                @Override
                public void onFailure(Call<GetBoxAuthenInfoResponse> call, Throwable t) {
                    Log.d(TAG, "GetBoxAuthenInfo: Load fail");
                    call.cancel();
                }
            });
        }
    }

    private void StartCheckEpgVideoAvailableNow() {
        // execute a query call.
        mServiceHandler.post(this::CheckEpgVideoAvailableNow);
    }

    /**
     * Uses the four fields stored by onStartCommand, with check_ip_port as the base URL, and
     * answers through a broadcast except when the reply has an error status or no body.
     */
    private void CheckEpgVideoAvailableNow() {
        Log.d(TAG,"CatchUpRowFragment :: CheckEpgVideoAvailableNow :: [" + check_epg_start + "] [" + check_epg_stop + "] [" + check_channel_id + "] [" + check_ip_port + "]");

        // retrofit instance
        final String baseURL = check_ip_port;
        //Creating an object of our api interface
        APIInterface api = new APIClient().getClient(baseURL).create(APIInterface.class);

        Call<CheckEpgVideoAvailableResponse> call = api.CheckEpgVideoAvailable("video_available", check_epg_start, check_epg_stop, check_channel_id, CATCHUP_QUALITY_PERCENT);

        // Process asynchronously
        call.enqueue(new Callback<CheckEpgVideoAvailableResponse>() {
            // override call rule
            @Override
            public void onResponse(Call<CheckEpgVideoAvailableResponse> call, Response<CheckEpgVideoAvailableResponse> response) {
                if (!response.isSuccessful()) {
                    Log.d(TAG, "CatchUpRowFragment :: CheckEpgVideoAvailableNow fail response: " + response.code());
                    return;
                }

                // Successful response = response code: 2XX
                CheckEpgVideoAvailableResponse dataBody = response.body();
                if (dataBody == null) {
                    Log.d(TAG,"CatchUpRowFragment :: CheckEpgVideoAvailableNow:response body is null ");
                    return;
                }

                Integer catchup_video_ret = 0;  // 0: result contains "!OK", 1: otherwise

                // Any result containing "!OK" counts as unavailable and gives 0. "OK", or any
                // other text without "!OK", gives 1.
                boolean contains = dataBody.GetResult().contains("!OK");
                if (contains) {
                    catchup_video_ret = 0;
                } else {
                    catchup_video_ret = 1;
                }

                // send intent back
                Intent intent = new Intent();
                intent.setAction(ACTION_QUERY_CATCH_UP);
                intent.putExtra("is_available", catchup_video_ret);
                getApplicationContext().sendBroadcast(intent);
            }

            // override failure call
            @Override
            public void onFailure(Call<CheckEpgVideoAvailableResponse> call, Throwable t) {
                Log.d(TAG,"CatchUpRowFragment :: CheckEpgVideoAvailableNow: Load fail");
                call.cancel();

                // send intent back
                Integer catchup_video_ret = 0;
                Intent intent = new Intent();
                intent.setAction(ACTION_QUERY_CATCH_UP);
                intent.putExtra("is_available", catchup_video_ret);
                getApplicationContext().sendBroadcast(intent);
            }
        });
    }
}
