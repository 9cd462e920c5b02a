/*
 * Reports a live-play event for a Video to TCAnalytic. It copies the video's fields into strings,
 * labels the current day in GMT+7 with the "EE,yyyy-MM-dd" pattern, and passes everything to
 * sendEvents under the "program", "play_live" and "play_media" names.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.evvotec.app.tcapp.TCAnalytic;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.Video;

public class AnalyticHelper {

    private final String TAG = "" + AnalyticHelper.class.getSimpleName();

    public AnalyticHelper() {
    }

    public void sendGoogleAnalyticData(Video video) {

        // Sends nothing when the main context is missing; the video itself must be non-null
        // because its fields are read directly.
        if (MainApplication.getMainContext() == null) {
            return;
        }

        String title = video.title;
        String id = video.id + "";
        String description = video.description;
        String description1 = video.description;
        String category = video.category;
        String progTypeId = video.progTypeId;
        String epgId = video.epgId;
        String epgProgId = video.epgProgId;
        //sent live event page
        SimpleDateFormat dayFormat = new SimpleDateFormat("EE,yyyy-MM-dd", Locale.getDefault());
        // Fixing the formatter to GMT+7 keeps the date part in the same zone as the calendar it
        // formats, whatever the device zone; the day name still follows the default locale.
        dayFormat.setTimeZone(TimeZone.getTimeZone("GMT+7"));

        TCAnalytic.Companion.getInstance(MainApplication.getMainContext().getMainAppActivity()).sendEvents("program", "play_live", "play_media",
                dayFormat.format(
                        TcCalendar.getInstance(TimeZone.getTimeZone("GMT+7")).getTime()),
                title, description, description1, category, 0, epgId, epgProgId, id, progTypeId);

    }
}
