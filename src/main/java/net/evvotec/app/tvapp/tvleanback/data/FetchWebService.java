/*
 * Keeps a content provider's video table and EPG table filled from a web service, as a started
 * background service. All jobs run as messages on one HandlerThread: each message carries its job
 * code in arg1, and EnqueueJob posts it with a delay. Start-up queues a video-expiry check at once
 * and an EPG pass after a minute. Both reschedule themselves, so they repeat until onDestroy quits
 * the looper. The video feed arrives in pages that collect in mContentValuesList and are written
 * in one bulk insert after the last page, while EPG data is requested one channel at a time, with
 * EpgDataHelper choosing the channel.
 */
package net.evvotec.app.tvapp.tvleanback.data;

import android.app.SearchManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.utils.APIClient;
import net.evvotec.app.tvapp.tvleanback.utils.APIInterface;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetEpgDataRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetEpgDataResponse;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetFeedRequest;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.GetFeedResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchWebService extends Service {
    private static final String TAG ="FetchWebService";

    /**
     * Passed as the days argument to ClearOldEPG at the start of every EPG pass.
     */
    public static final int BACKGROUND_EPG_DAYS_CLEAR = 0;
    public static final int BACKGROUND_UPDATE_EPG_DAYS_ADVANCE = 7;
    /**
     * Delay in milliseconds (60 s) between the service starting and its first EPG pass.
     */
    private static final int BACKGROUND_START_UPDATE_EPG_DELAY = 60000;
    private static final int BACKGROUND_UPDATE_EPG_DELAY = 10000; // interval between EPG calls
    private static final int BACKGROUND_UPDATE_EPG_INTERVAL = 3600000; // update EPG data once an hour

    private static final int BACKGROUND_UPDATE_VIDEO_INTERVAL = 300000; //5*60*1000

    // Fetch attempts for the same channel before EPG fetching stops.
    public static final int MAX_EPG_FETCH_RETRY = 3;
    /**
     * Job codes stored in Message.arg1 and dispatched by ServiceHandler; any other code makes
     * handleMessage throw.
     */
    private static final int FETCH_EPG =  1;
    private static final int UPDATE_EPG = 3;
    private static final int FETCH_UDATE_VIDEO = 0;
    private static final int CHECK_VIDEO_EXPIRE =2;
    private  static final int FETCH_UDATE_VIDEO_TVINPUT = 4;

    /**
     * Page size of the feed: a reply holding exactly this many entries means more may follow, and
     * the rank offset then advances by this amount.
     */
    private static final int MAX_VIDEO_RANK_SIZE=20;

    /**
     * Channel, time range, validity flag and retry count of the current EPG request, shared by the
     * handler thread and the Retrofit callbacks.
     */
    private EpgFetchInfo mEpgFetchInfo;
    /**
     * Paging state for the video feed; its Rank is sent as the offset of the next feed request.
     */
    private FeedLiveUpdateInfo mVideoUpdateInfo;
    private EpgDataHelper mEpgDataHelper;
    private APIInterface mApiInterface;

    private ServiceHandler mServiceHandler;
    /**
     * Collects converted rows across feed pages until the last page triggers the database write.
     */
    private List<ContentValues> mContentValuesList;
    /**
     * Latest query over the video table, reopened by LoadVideoCusor and read by IsVideoExpire; it
     * is closed in onDestroy.
     */
    private Cursor mVideoCusor= null;

    /**
     * Runs every job on the service's background looper, so jobs never overlap one another.
     */
    private final class ServiceHandler extends Handler {
        private ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.arg1) {
                case FETCH_EPG:
                    // A repeat of the channel last requested counts as a retry. For example, after
                    // channel 5 is requested and the helper keeps returning 5, retry goes 1 and 2
                    // with a new request each time, then reaches 3 and returns. No FETCH_EPG is
                    // queued after that, so fetching stops until the next UPDATE_EPG resets the
                    // count.
                    EpgFetchInfo nextTask = mEpgDataHelper.GetNextEpgFetch(getApplicationContext(), 1);
                    if (nextTask.is_valid && nextTask.channel_id == mEpgFetchInfo.channel_id) {
                        mEpgFetchInfo.retry++;
                        Log.i(TAG, "id_channel: " + nextTask.channel_id + " is retry " + mEpgFetchInfo.retry + " times");
                        if (mEpgFetchInfo.retry >= MAX_EPG_FETCH_RETRY) {
                            Log.i(TAG, "FETCH_EPG: id_channel: " + nextTask.channel_id + " retry Fail" + mEpgFetchInfo.retry);
                            return;
                        }
                    } else {
                        // Another channel starts its own count of repeats.
                        mEpgFetchInfo.retry = 0;
                    }
                    if (nextTask.is_valid) {
                        mEpgFetchInfo.channel_id = nextTask.channel_id;
                        mEpgFetchInfo.epg_start = nextTask.epg_start;
                        mEpgFetchInfo.epg_stop = nextTask.epg_stop;
                        mEpgFetchInfo.is_valid = nextTask.is_valid;
                        // The request is posted to this same handler, so it runs after this
                        // message finishes and replies arrive asynchronously.
                        StartGetEpgData();

                        // The next channel is picked after 10 s whether or not this reply has
                        // arrived.
                        EnqueueJob(FETCH_EPG, BACKGROUND_UPDATE_EPG_DELAY);


                    } else {
                        Log.i(TAG, "FETCH_EPG: all channel updated");
                    }

                    break;
                case FETCH_UDATE_VIDEO:
                    StartFeedLive();
                    break;
                case CHECK_VIDEO_EXPIRE:
                    // Drops pages left over from an earlier, unfinished round, so a new round
                    // starts from an empty list.
                    mContentValuesList.clear();
                    //Re-load from Content Provider
                    LoadVideoCusor();
                    // Refreshes when any non-social video has passed its epg_stop or the table is
                    // empty. The tv-input rows are queued first, and the feed request follows with
                    // the rank reset to 0.
                    if ( IsVideoExpire() || mVideoCusor.getCount()==0)
                    {
                        mVideoUpdateInfo.StartRank();
                        EnqueueJob( FETCH_UDATE_VIDEO_TVINPUT, 0);
                        EnqueueJob(FETCH_UDATE_VIDEO, 0);
                    }
                    // The check repeats every 5 minutes whether or not a refresh started.
                    EnqueueJob( CHECK_VIDEO_EXPIRE, BACKGROUND_UPDATE_VIDEO_INTERVAL);
                    break;
                case FETCH_UDATE_VIDEO_TVINPUT:
                    StartTvInputFeedLive();
                    break;

                case UPDATE_EPG:
                    mEpgDataHelper.ClearOldEPG(getApplicationContext(), BACKGROUND_EPG_DAYS_CLEAR);
                    EnqueueJob(FETCH_EPG, BACKGROUND_UPDATE_EPG_DELAY);
                    // Marked valid here, though the FETCH_EPG queued above still takes its value
                    // from the helper's next task.
                    mEpgFetchInfo.is_valid = true;
                    // Each pass gets its own count of repeats.
                    mEpgFetchInfo.retry = 0;

                    //Update again after 60 min
                    EnqueueJob(UPDATE_EPG, BACKGROUND_UPDATE_EPG_INTERVAL);
                    break;
                default:
                    // Reached only for a job code outside the five constants.
                    throw new UnsupportedOperationException("FetchWebService: Unknown message " );
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("FetchWebService");
        thread.start();
        mServiceHandler = new ServiceHandler(thread.getLooper());
        mVideoUpdateInfo = new FeedLiveUpdateInfo();
        mEpgDataHelper = new EpgDataHelper();
        mEpgFetchInfo = new EpgFetchInfo();
        // Feed replies add pages on the main thread while the handler thread clears the list.
        mContentValuesList=Collections.synchronizedList(new ArrayList<ContentValues>());
        // Stays invalid until the first EPG pass, so GetEpgData refuses requests before then.
        mEpgFetchInfo.is_valid = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(TAG,"service starting");
        // Opens a cursor at once, although the queued expiry check reloads it before use.
        LoadVideoCusor();
        EnqueueJob(CHECK_VIDEO_EXPIRE, 0);
        // Each start command queues one more expiry chain and one more EPG chain beside any
        // already pending.
        EnqueueJob(UPDATE_EPG, BACKGROUND_START_UPDATE_EPG_DELAY);

        // Asks the system to recreate the service if it is killed, which queues the job chains
        // again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.w(TAG,  "FetchWebService done");
        // The jobs reschedule themselves, so they end only with their thread.
        mServiceHandler.getLooper().quit();
        if (mVideoCusor != null) {
            mVideoCusor.close();
        }
    }

    /**
     * Job goes in arg1 and Delay is in milliseconds; obtainMessage takes the message from the
     * handler's pool.
     */
    private void EnqueueJob(int Job, int Delay)
    {
        Message newMsg = mServiceHandler.obtainMessage();
        newMsg.arg1 = Job;
        mServiceHandler.sendMessageDelayed(newMsg, Delay);
    }

    private void DeleteVideoContent()
    {
        // The query only tests whether rows exist; the where clause "1" then matches every row, so
        // the whole table is emptied.
        Cursor cursor = getApplicationContext().getContentResolver().query(VideoContract.VideoEntry.CONTENT_URI,null,null,null,null);

        if ((cursor != null) && (cursor.getCount() > 0) )
        {
            int ret = 0;
            ret = getApplicationContext().getContentResolver().delete(VideoContract.VideoEntry.CONTENT_URI,"1",null);
            Log.i(TAG, "Update, Clear previous Video count= "+ret);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void LoadVideoCusor()
    {

        // The previous cursor is closed before it is replaced, so only one stays open.
        if (mVideoCusor != null) {
            mVideoCusor.close();
            mVideoCusor=null;
        }

        mVideoCusor = getApplicationContext().getContentResolver().
                query(VideoContract.VideoEntry.CONTENT_URI, null, null, null, null);
        if (mVideoCusor == null) {
            // A null cursor throws here, and on the handler thread nothing catches it.
            throw new IllegalArgumentException( "FetchWebService: Invalid Video Cusor  ");
        }
        else
        {
            Log.i(TAG, "Channel count = "+mVideoCusor.getCount());
        }
    }

    /**
     * Returns null when the cursor has no column with that name.
     */
    private String getData(Cursor cursor, String columnName ) {
        String data=null;
        int index = cursor.getColumnIndex(columnName);
        if (index >= 0) {
            data = cursor.getString(index);
        }
        return data;
    }

    /**
     * Walks the video rows, skipping URLs from the three social hosts, and parses epg_stop as
     * "yyyy-MM-dd HH:mm:ss" in GMT+7. The first row whose stop lies before now gives true. For
     * example, a stop of 10:00 is 03:00 UTC, so at 03:05 UTC it has expired. A stop that fails to
     * parse ends the scan with false, even if later rows have expired.
     */
    private boolean IsVideoExpire()
    {
        boolean IsExpire = false;

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        Date date = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+7"));

        if ((mVideoCusor!=null) && (mVideoCusor.moveToFirst()))
        {
            while (!mVideoCusor.isAfterLast()) {

                String ChID = getData(mVideoCusor, "id_channel");
                String ChName = getData(mVideoCusor, SearchManager.SUGGEST_COLUMN_TEXT_1);
                String VideoUrl = getData(mVideoCusor, "video_url");

                String IsYouTube = "youtube.com";
                String IsFacebook = "facebook.com";
                String IsInstagram = "instagram.com";

                String Expire = getData(mVideoCusor, "epg_stop");
                String StartTime = getData(mVideoCusor, "epg_start");
                // The cursor advances before the filters, so each continue still moves on to the
                // next row.
                mVideoCusor.moveToNext();

                if (VideoUrl.contains(IsYouTube))
                    continue;

                if (VideoUrl.contains(IsFacebook))
                    continue;

                if (VideoUrl.contains(IsInstagram))
                    continue;

                Log.v(TAG, "CH ID:" + ChID + "Ch: " + ChName + " EPG Start: " + StartTime + " EPG Stop: " + Expire + " ");

                Date epgStop;
                try {
                    epgStop = sdf.parse(Expire);
                } catch (ParseException ex) {
                    Log.w(TAG, "Video epg stop time parse fail");
                    return false;
                }

                long expiretime = epgStop.getTime();
                long now = date.getTime();
                if (now > expiretime) {
                    Log.i(TAG, "Ch: " + ChName + " EPG Start: " + StartTime + " EPG Stop: " + Expire + " is expire! update channel");
                    return true;
                }
            }
        }

        return IsExpire;
    }

    private final class FeedLiveUpdateInfo {
        Date TimeStamp;
        int Rank;

        private FeedLiveUpdateInfo() {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            TimeStamp = calendar.getTime();
            Rank = 0;
        }

        private void StartRank() {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            TimeStamp = calendar.getTime();
            Rank=0;
        }

        /**
         * Moves the offset forward one page: 0, then 20, then 40.
         */
        private void ForwardRank() {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            TimeStamp = calendar.getTime();
            Rank = Rank + MAX_VIDEO_RANK_SIZE;
        }

        private  int GetRank() {
            return Rank;
        }
    }

    /**
     * Posting runs the request on the handler thread instead of the caller's thread.
     */
    public void StartFeedLive() {
        mServiceHandler.post(() -> FeedLive());
    }

    public void StartTvInputFeedLive() {
        mServiceHandler.post(() -> FeedLiveTvInput());
    }

    /**
     * Sends one feed request for the page at the current rank offset, building a new Retrofit
     * client on each call.
     */
    private void FeedLive()
    {
        Resources res = getApplicationContext().getResources();
        String FeedLiveUrl = res.getString(R.string.loox_ws_server_url);
        mApiInterface = new APIClient().getClient(FeedLiveUrl).create(APIInterface.class);
        GetFeedRequest req = new GetFeedRequest("", 0, mVideoUpdateInfo.GetRank());
        Call<GetFeedResponse> call1 = mApiInterface.GetFeedLive(req);
        call1.enqueue(new Callback<GetFeedResponse>() {
            @Override
            public void onResponse(Call<GetFeedResponse> call, Response<GetFeedResponse> response) {
                if (!response.isSuccessful()) {
                    Log.d(TAG, "GetFeedLive fail response: " + response.code());
                    return;
                }

                GetFeedResponse feedResponse = response.body();
                if (feedResponse == null) {
                    Log.d(TAG, "GetFeedLive:" + "response body is null ");
                    return;
                }


                VideoDbBuilder videoDbBuilder = new VideoDbBuilder(getApplicationContext());
                List<ContentValues> list=videoDbBuilder.BuildVideoContent(feedResponse.getData());
                // Appends this page to the rows gathered by earlier pages of the same round.
                mContentValuesList.addAll(list);

                Log.i(TAG, "GetFeedLive process " + list.size() + " channels");

                // A full page asks for the next one at once. For example, 45 videos arrive as
                // pages of 20, 20 and 5, and the short page writes all 45. With 40 videos, an
                // empty third page triggers the write.
                if (list.size() == MAX_VIDEO_RANK_SIZE) {
                    mVideoUpdateInfo.ForwardRank();
                    EnqueueJob(FETCH_UDATE_VIDEO, 0);
                }
                else
                {
                    // Deletes every row of the video table, tv-input rows included, before
                    // inserting the collected feed.
                    DeleteVideoContent();

                    ContentValues VideoContent[] = mContentValuesList.toArray(new ContentValues[mContentValuesList.size()]);
                    int count = getApplicationContext().getContentResolver().bulkInsert(VideoContract.VideoEntry.CONTENT_URI, VideoContent);
                    mContentValuesList.clear();

                    Log.i(TAG, "GetFeedLive insert  " + count + " channels");

                    // Adds the tv-input rows back, since the delete above removed them.
                    EnqueueJob(FETCH_UDATE_VIDEO_TVINPUT, 0);
                }
            }

            @Override
            public void onFailure(Call<GetFeedResponse> call, Throwable t) {
                Log.i(TAG, "GetFeedLive: Load fail");
                call.cancel();
            }
        });
    }

    /**
     * Reads the channels of one fixed TV input through VideoDbBuilder and appends them to the
     * video table without deleting anything first.
     */
    private void FeedLiveTvInput()
    {
        String inputID="com.arcadyan.dvbs/.tv.DVBTvInputService";
        List<ContentValues> list=new VideoDbBuilder(getApplicationContext()).fetchTvInput(inputID);

        ContentValues[] ContentArray=list.toArray(new ContentValues[list.size()]);
        getApplicationContext().getContentResolver().bulkInsert(VideoContract.VideoEntry.CONTENT_URI,  ContentArray);
    }

    /**
     * The lambda reads mEpgFetchInfo only when it runs on the handler thread, so it sends the
     * values held at that moment.
     */
    public void StartGetEpgData() {
        mServiceHandler.post(() -> GetEpgData(mEpgFetchInfo.channel_id, mEpgFetchInfo.epg_start, mEpgFetchInfo.epg_stop));
    }

    private void GetEpgData(int id_channel, String epg_start, String epg_stop) {
        // Requests are sent only while the fetch info is marked valid.
        if (!mEpgFetchInfo.is_valid) {
            Log.d(TAG, " GetEpgData: EPG fetch info is invalid, getAPIStatus EPG cancled!");
            return;
        }

        Resources res = getApplicationContext().getResources();
        String u= res.getString(R.string.loox_ws_server_url);
        mApiInterface = new APIClient().getClient(u).create(APIInterface.class);
        GetEpgDataRequest epgRequest = new GetEpgDataRequest(id_channel, epg_start, epg_stop);

        Log.d(TAG, "GetEpgData: id_channel: " + id_channel + " epg_start: " + epg_start + " epg_stop: " + epg_stop);
        Call<GetEpgDataResponse> call = mApiInterface.GetEpgData(epgRequest);

        call.enqueue(new Callback<GetEpgDataResponse>() {
            @Override
            public void onResponse(Call<GetEpgDataResponse> getEpgCall, Response<GetEpgDataResponse> response) {
                // Any reply clears the flag first, so a GetEpgData posted later without a new
                // valid task sends nothing.
                mEpgFetchInfo.is_valid = false;

                if (!response.isSuccessful()) {
                    Log.d(TAG, "GetEpgData: response code: " + response.code());
                    return;
                }

                GetEpgDataResponse epgResponse = response.body();
                if (epgResponse == null) {
                    Log.d(TAG, "GetEpgData: response body is null");
                    return;
                }

                GetEpgDataResponse.MsgDesc data = epgResponse.getMsgDesc();
                if (data == null) {
                    Log.d(TAG, "GetEpgData: data body is null");
                    return;
                }

                // turn response data into ContentValues[]
                VideoDbBuilder builder = new VideoDbBuilder(getApplicationContext());
                // Converts the program list into rows and bulk-inserts them into the EPG table,
                // not the video table.
                List<ContentValues> vList = builder.BuildEpgContent(data.getEpgData());
                ContentValues epgContentValues[] = vList.toArray(new ContentValues[vList.size()]);
                // insert the received program list.
                int inserted = getApplicationContext().getContentResolver().bulkInsert(VideoContract.VideoEntry.EPG_CONTENT_URI, epgContentValues);
                Log.i(TAG, "GetEpgData: id_channel: " + data.getChannelId() + " EPG insert: " + inserted);

            }

            @Override
            public void onFailure(Call<GetEpgDataResponse> call, Throwable t) {
                Log.i(TAG, "GetEpgData: GetEpgData: Load fail");
                call.cancel();
                mEpgFetchInfo.is_valid = false;

            }
        });
    }
}
