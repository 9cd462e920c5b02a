/*
 * Fills the video content provider from three sources, one after the other, on the IntentService
 * worker thread. It fetches two catalog URLs from string resources and bulk-inserts each result.
 * It then fetches the channels of a named TV input service and bulk-inserts those as well.
 */
package net.evvotec.app.tvapp.tvleanback.data;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.data.VideoContract.VideoEntry;

public class FetchVideoService extends IntentService {
    private static final String TAG = "FetchVideoService";

    public FetchVideoService() {
        super("FetchVideoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ContentValues[] CVS;
        VideoDbBuilder videoDbBuilder = new VideoDbBuilder(getApplicationContext());
        // Both catalog fetches share one try block, so if the first fails the second is skipped;
        // the error is only logged.
        try {
            List<ContentValues> contentValuesList = videoDbBuilder.fetch(getResources().getString(R.string.catalog_url));
            // The array is sized to the list, so toArray fills and returns that same array.
            CVS = contentValuesList.toArray(new ContentValues[contentValuesList.size()]);
            getApplicationContext().getContentResolver().bulkInsert(VideoEntry.CONTENT_URI, CVS);
            List<ContentValues> contentValuesListSocial = videoDbBuilder.fetch(getResources().getString(R.string.catalog_url_social));
            CVS = contentValuesListSocial.toArray(new ContentValues[contentValuesListSocial.size()]);
            getApplicationContext().getContentResolver().bulkInsert(VideoEntry.CONTENT_URI, CVS);
        } catch (Exception e) {
            Log.e(TAG, "Error occurred in downloading videos " + e.getMessage());
            e.printStackTrace();
        }
        
        // Runs outside the try block, so TV-input channels are still inserted when the catalog
        // fetches fail, and an exception thrown here is not caught in this method.
        List<ContentValues> contentValuesListTvInput = videoDbBuilder.fetchTvInput("com.arcadyan.dvbs/.tv.DVBTvInputService");
        CVS = contentValuesListTvInput.toArray(new ContentValues[contentValuesListTvInput.size()]);
        getApplicationContext().getContentResolver().bulkInsert(VideoEntry.CONTENT_URI, CVS);
    }
}
