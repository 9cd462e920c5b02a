/*
 * Holds one viewing event and posts it to the rating server through APIInterface.ReportWebRating.
 * The constructor restores the last saved event from the rating_info preferences and fills in the
 * device and app fields. LogStartPlay and LogStopPlay set the play flag, stamp the action and
 * time, save the record and post it asynchronously. sendRatingEvent builds a separate record that
 * is never saved, so the stored live record stays as it was.
 */
package net.evvotec.app.tvapp.tvleanback.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.evvotec.app.tvapp.BuildConfig;
import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.utils.APIClient;
import net.evvotec.app.tvapp.tvleanback.utils.APIInterface;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.WebRatingFrontEndInput;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.WebRatingFrontEndResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The viewing record of a rating report; WebRatingFrontEndInput copies its public fields. A start
 * or stop of live viewing is sent at once; the box serial and the last event are kept in
 * preferences, so a resend (also after a restart) sends the last event again.
 */
public class RatingInfo {
    private static final String TAG = "RatingInfo";
    private static final String PREFS = "rating_info";

    public String event_time;
    public String event_action;
    public String site_id;
    public String user_id;
    public String uuid;
    public String os_platform;
    public String device_brand_model;
    public String channel_name;
    public String program_name;
    public String content_type;
    public String app_name;
    public String app_version;

    /**
     * This flag is kept only in memory, so a new RatingInfo starts as not playing even when the
     * saved event is a start.
     */
    private boolean mPlayStarted = false;

    public RatingInfo(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // site_id defaults to an empty string, while the event fields default to null. user_id and
        // uuid are not restored; they stay null until stamp fills them.
        site_id = p.getString("site_id", "");
        event_time = p.getString("event_time", null);
        event_action = p.getString("event_action", null);
        channel_name = p.getString("channel_name", null);
        program_name = p.getString("program_name", null);
        content_type = p.getString("content_type", null);
        os_platform = "Android " + Build.VERSION.RELEASE;
        device_brand_model = Build.BRAND + " " + Build.MODEL;
        app_name = context.getString(R.string.app_name);
        app_version = BuildConfig.VERSION_NAME;
    }

    public void SaveRatingInfo(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("site_id", site_id)
                .putString("event_time", event_time)
                .putString("event_action", event_action)
                .putString("channel_name", channel_name)
                .putString("program_name", program_name)
                .putString("content_type", content_type)
                .apply();
    }

    public void SetSerialNo(Context context, String serialNo) {
        // Only the field changes here; the serial reaches preferences on the next SaveRatingInfo,
        // for example through LogRatingInfo.
        site_id = serialNo;
    }

    public boolean IsPlayStarted() {
        return mPlayStarted;
    }

    /** Records the start of live viewing of a channel, with its programme on air. */
    public void LogStartPlay(Context context, String channelName) {
        mPlayStarted = true;
        channel_name = channelName;
        program_name = "";
        // The programme is the suggest_text_2 of the channel row whose suggest_text_1 equals the
        // channel name, which is the column UpdateChannelCurrentProgram sets. If no row matches,
        // the programme stays empty; if several match, the first row returned wins.
        Cursor c = context.getContentResolver().query(VideoContract.VideoEntry.CONTENT_URI, new String[]{"suggest_text_2"},
                "suggest_text_1 = ?", new String[]{channelName}, null);
        if (c != null) {
            if (c.moveToFirst()) program_name = c.getString(0);
            c.close();
        }
        content_type = "live";
        // The record is saved before it is sent, so preferences already hold the start event while
        // the post is in flight.
        LogRatingInfo(context, "start");
        send(context);
    }

    public void LogStopPlay(Context context) {
        // The stop keeps the channel, programme and content type left by the last start, so it is
        // reported against the same channel.
        mPlayStarted = false;
        LogRatingInfo(context, "stop");
        send(context);
    }

    /** Stamps the record with the action, the time and the viewer, and saves it. */
    public void LogRatingInfo(Context context, String action) {
        stamp(action);
        SaveRatingInfo(context);
    }

    private void stamp(String action) {
        // Times use the same GMT+7 text as the guide; for example, 01:30 UTC is stamped as 08:30
        // on the same day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        event_action = action;
        event_time = df.format(new Date());
        // user_id is read from the firebaseUid setting at stamp time, so a sign-in made after the
        // start shows up on later events.
        user_id = MainApplication.getUtils().readStringGlobalSetting("firebaseUid");
        uuid = MainApplication.getFirebaseManager().getUUIDString();
    }

    /**
     * Sends one event at once, apart from the live record (catch-up plays), to the rating server.
     */
    public static void sendRatingEvent(Context context, String category, String title, String action, String contentType) {
        // The constructor loads the saved record first, so site_id comes from it; channel, title
        // and content type are then overwritten.
        RatingInfo info = new RatingInfo(context);
        info.channel_name = category;
        info.program_name = title;
        info.content_type = contentType;
        info.stamp(action);
        info.send(context);
    }

    /** Posts this record, as it is now, to the rating server. */
    private void send(Context context) {
        APIInterface api = new APIClient().getClient(context.getString(R.string.dltv_ws_server_url)).create(APIInterface.class);
        // enqueue runs the call in the background, and both callbacks only log: a failed post
        // leaves the record unchanged and is not sent again here.
        api.ReportWebRating(new WebRatingFrontEndInput(this)).enqueue(new Callback<WebRatingFrontEndResponse>() {
            @Override
            public void onResponse(Call<WebRatingFrontEndResponse> call, Response<WebRatingFrontEndResponse> response) {
                Log.d(TAG, "send: response " + response.code());
            }

            @Override
            public void onFailure(Call<WebRatingFrontEndResponse> call, Throwable t) {
                Log.d(TAG, "send: Load fail");
            }
        });
    }
}
