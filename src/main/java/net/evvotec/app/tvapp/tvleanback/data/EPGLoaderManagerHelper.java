/*
 * Loads the video table through a CursorLoader and turns it into per-channel EPG card lists. start
 * begins or restarts the query, and onLoadFinished collects the id_channel values from the cursor.
 * A background thread then fetches each channel's EPG and keys the list by that channel's position
 * in the video list given to the constructor. It reports the result to the listener through
 * onSuccess, onFail or onReset, and onSuccess is called on that background thread, not the main
 * thread.
 */
package net.evvotec.app.tvapp.tvleanback.data;

import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

public class EPGLoaderManagerHelper implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    private String TAG = "EPGLoaderManagerHelper";

    /**
     * One fixed loader id ties start, onLoadFinished and onLoaderReset to the same loader.
     */
    private static final int EPG_LOADER_ID = 124;

    /**
     * Set to 1 in the constructor and passed unchanged to GetEpgDbForLive as its last argument.
     */
    private final int MAX_EPG_DAY;

    private LoaderManager mLoaderManager;
    private FragmentActivity mFragmentActivity;
    private List<Video> mVideos = null;
    private EPGLoaderManagerHelperListener mListener = null;

    public interface EPGLoaderManagerHelperListener {
        void onSuccess(Map<Long, List<Card>> mainListCardMap, int hasEmptyEpg, int catchUpReady);

        void onFail();

        void onReset();
    }

    public EPGLoaderManagerHelper(FragmentActivity activity, List<Video> videos, EPGLoaderManagerHelperListener listener) {
        MAX_EPG_DAY = 1;
        mFragmentActivity = activity;
        mLoaderManager = mFragmentActivity.getSupportLoaderManager();
        // Wraps the caller's list rather than copying it, so changes the caller makes to that list
        // later are seen here.
        mVideos = Collections.synchronizedList(videos);
        mListener = listener;
    }

    public void start() {

        Log.d(TAG, String.format("start"));

        // Calls initLoader the first time; later calls use restartLoader so the query runs again
        // instead of reusing the cached cursor.
        if (mLoaderManager.getLoader(EPG_LOADER_ID) == null) {
            mLoaderManager.initLoader(EPG_LOADER_ID, null, this);
        } else {
            mLoaderManager.restartLoader(EPG_LOADER_ID, null, this);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Log.d(TAG, String.format("onCreateLoader"));
        // Queries every row and column of the video content URI, with no selection or sort order.
        return new CursorLoader(mFragmentActivity, VideoContract.VideoEntry.CONTENT_URI, null, null, null, null);
    }

    /**
     * Returns the column's string at the cursor's current row, or null when the column does not
     * exist or the cursor has gone stale; a stale cursor also reports onFail.
     */
    private String getData(@NonNull Cursor cursor, @NonNull String column) {

        String val = null;

        int column_index = cursor.getColumnIndex(column);

        if (column_index >= 0) {
            try {
                val = cursor.getString(column_index);
            } catch (StaleDataException ex) {
                ex.printStackTrace();
                mListener.onFail();
                return val;
            }

        }

        return val;
    }

    /**
     * Returns the zero-based position of the first video whose id equals the parsed number, or -1
     * when nothing matches or an exception occurs. Example: for video ids 5, 9, 12 and "9", the
     * loop passes 5 with idx 0, matches at idx 1 and returns 1.
     */
    private long getChannelIndexByChannelNumber(String channel_num) {

        long idx = 0;

        try {
            if (channel_num != null && mVideos != null) {
                long channel_id = Utils.getInstance().tryLongParse(channel_num);

                for (Video video : mVideos) {

                    if (video.id == channel_id) {
                        return idx;
                    } else {
                        idx++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, String.format("onLoadFinished"));

        // A null or empty cursor returns here after telling the listener that the load failed.
        if (data == null || !data.moveToFirst()) {
            Log.d(TAG, "Video content is no exist");
            if (mListener != null) mListener.onFail();
            return;
        }

        if (loader.getId() == EPG_LOADER_ID) {
            switch (loader.getId()) {
                case EPG_LOADER_ID:
                    Log.d(TAG, "Channel count = " + data.getCount());
                    // Cannot pass after moveToFirst has succeeded.
                    if (data.getCount() <= 0) {
                        Log.d(TAG, "Failed data.getCount()<=0");
                        if (mListener != null) mListener.onFail();
                        return;
                    }

                    try {

                        // Keeps non-empty channel ids in cursor order; rows without the column or
                        // with an empty value are skipped.
                        List<String> chIdList = new ArrayList<>();

                        data.moveToFirst();

                        while (!data.isAfterLast()) {
                            String id_channel = null;

                            id_channel = getData(data, "id_channel");

                            if (id_channel != null && !id_channel.isEmpty()) chIdList.add(id_channel);
                            data.moveToNext();
                        }

                        // Load the EPG of every channel off the main thread
                        Thread bg_thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                EpgDataHelper epgDataHelper = new EpgDataHelper();
                                // Each delivery builds its own map and flags, so a thread of an
                                // earlier delivery, still running, cannot mix into this result.
                                Map<Long, List<Card>> mainListCardMap = new HashMap<>();
                                int hasEmptyEpg = 0;
                                int catchUpReady = 0;
                                Log.d(TAG, "Thread start");
                                for (String chId : chIdList) {
                                    List<Card> cardList = epgDataHelper.GetEpgDbForLive(MainApplication.getContext().getApplicationContext(), chId, MAX_EPG_DAY);
                                    // The flag is 1 if any channel's EPG list is empty, even a
                                    // channel that is then left out of the map.
                                    if (cardList.size() == 0) {
                                        hasEmptyEpg = 1;
                                    }
                                    // A channel missing from the video list is dropped from the
                                    // map, so the map can hold fewer entries than chIdList.
                                    long idx = getChannelIndexByChannelNumber(chId);
                                    if (idx >= 0) {
                                        mainListCardMap.put(idx, cardList);
                                        // Becomes 1 once at least one channel is mapped.
                                        catchUpReady = 1;
                                    }
                                }

                                if (mListener != null) mListener.onSuccess(mainListCardMap, hasEmptyEpg, catchUpReady);

                                Log.d(TAG, "Thread stop");
                            }
                        });
                        bg_thread.start();

                    } catch (Exception e) {
                        Log.d(TAG, "Exception");
                        if (mListener != null) mListener.onFail();
                    }
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        Log.d(TAG, String.format("onLoaderReset"));
        // Tells the listener that the EPG loader's data is no longer valid.
        if (loader.getId() == EPG_LOADER_ID) {
            if (mListener != null) mListener.onReset();
        }
    }


}
