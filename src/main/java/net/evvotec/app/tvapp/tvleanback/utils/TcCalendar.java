/*
 * Keeps the app's clock in step with a streamer's reported time by holding a millisecond offset
 * and adding it to each Calendar handed out. startTimeSyncThread starts a background loop that
 * reads the streamer's address from shared preferences and fetches its status through
 * getDigitalLifeStreamerTime. It parses the "time" field, then stores reference time minus local
 * time, cut to whole seconds, through MainApplication.storeTimeOffset. The static getInstance
 * overloads read the offset back with MainApplication.readTimeOffset, so their shift comes from
 * that stored value rather than from the mOffsetTm field.
 */
package net.evvotec.app.tvapp.tvleanback.utils;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.evvotec.app.tvapp.tvleanback.MainApplication;

import org.json.JSONArray;
import org.json.JSONException;

public class TcCalendar {
    private static final String TAG = TcCalendar.class.getSimpleName();

    // default sync time every 60 seconds.
    static final int SYNC_INTERVAL_MILLISECOND = 60000;

    /**
     * Written only by the sync thread, and only as a whole number of seconds in milliseconds; the
     * static getInstance methods cannot read this instance field.
     */
    private long mOffsetTm = 0;

    public void startTimeSyncThread() {

        new Thread(new Runnable() {
            private void ThreadDelay(int millisecond) {
                try {
                    Thread.sleep(millisecond);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void run() {
                // The loop has no exit condition, so the thread runs for the life of the process
                // once started.
                while (true) {
                    // get time from Digitallife streamer service
                    SharedPreferences sharedPref = MainApplication.getContext().getSharedPreferences("dummy", 0);
                    // If no address is stored, the text null becomes the host part of the URL
                    // built below.
                    String strIpPort = sharedPref.getString("dltv_master_ip_port", null);
                    Log.d(TAG, "sharedPref[dltv_master_ip_port][" + strIpPort + "]");
                    String strUrl = "http://" + strIpPort + "/digitallife/api/status";
                    String strTime = getDigitalLifeStreamerTime(strUrl);
                    // An empty string means the fetch or JSON parse failed, so the previous offset
                    // is kept until the next round.
                    if (!strTime.isEmpty()) {
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                        // The streamer's yyyyMMddHHmmss text is read as UTC, so refTm is epoch
                        // milliseconds comparable with the device clock.
                        df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                        Date date = null;
                        try {
                            date = df.parse(strTime);
                            long refTm = date.getTime();

                            // get local time
                            Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"), Locale.getDefault());
                            Date localDate = localCalendar.getTime();
                            long currentTm = localDate.getTime();

                            // time difference
                            mOffsetTm = refTm - currentTm;
                            // Integer division truncates toward zero, dropping sub-second noise:
                            // 1750 becomes 1000 and -1750 becomes -1000.
                            mOffsetTm = 1000 * (mOffsetTm / 1000);

                            // notify to MainApplication
                            MainApplication.storeTimeOffset(mOffsetTm);

                            Log.d(TAG, "refTm: " + refTm + ", mOffsetTm: " + mOffsetTm);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Sleeping after the attempt means the first sync runs as soon as the thread
                    // starts.
                    ThreadDelay(SYNC_INTERVAL_MILLISECOND);
                }
            }
        }).start();
    }

    /**
     * Returns the "time" value from the first line of the status response, or "" when the
     * connection, the read or the JSON parse fails, or when the key is absent, since each of these
     * is caught.
     */
    private String getDigitalLifeStreamerTime(String strUrl) {
        String strTime = "";
        String buf = "";

        try {
            URL url = new URL(strUrl);
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            connection.connect();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                buf = bufferedReader.readLine();
                if (buf == null) {
                    buf = "";
                }
            } finally {
                // Closing in finally releases the stream even when readLine throws.
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!buf.isEmpty()) {
            try {
                // The line is wrapped in brackets so a single object like {"time":...} parses as a
                // one-element array; a body that is already an array becomes nested, and
                // getJSONObject(0) then throws and leaves "".
                JSONArray jsonArray = new JSONArray("[" + buf + "]");
                if (jsonArray.length() > 0) {
                    strTime = jsonArray.getJSONObject(0).getString("time");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return strTime;
    }

    /**
     * Creates a default Calendar for now, then moves it to now plus the stored offset while
     * keeping its zone and locale; with an offset of 1000 the result is one second ahead of the
     * device clock.
     */
    public static Calendar getInstance()
    {
        Calendar instanceCalendar = Calendar.getInstance();
        Date currentDate = instanceCalendar.getTime();
        long currentTm = currentDate.getTime();
        long offsetTm = MainApplication.readTimeOffset();
        long adjustTm = currentTm + offsetTm;
        Date adjustDate = new Date(adjustTm);
        instanceCalendar.setTime(adjustDate);

        return instanceCalendar;
    }

    /**
     * Same shift as the no-argument overload, applied to a Calendar built with the given zone and
     * locale.
     */
    public static Calendar getInstance(TimeZone timeZone, Locale aLocale)
    {
        Calendar instanceCalendar = Calendar.getInstance(timeZone, aLocale);
        Date currentDate = instanceCalendar.getTime();
        long currentTm = currentDate.getTime();
        long offsetTm = MainApplication.readTimeOffset();
        long adjustTm = currentTm + offsetTm;
        Date adjustDate = new Date(adjustTm);
        instanceCalendar.setTime(adjustDate);

        return instanceCalendar;
    }

    /**
     * Same shift, applied to a Calendar in the given zone.
     */
    public static Calendar getInstance(TimeZone timeZone)
    {
        Calendar instanceCalendar = Calendar.getInstance(timeZone);
        Date currentDate = instanceCalendar.getTime();
        long currentTm = currentDate.getTime();
        long offsetTm = MainApplication.readTimeOffset();
        long adjustTm = currentTm + offsetTm;
        Date adjustDate = new Date(adjustTm);
        instanceCalendar.setTime(adjustDate);

        return instanceCalendar;
    }

    /**
     * Same shift, applied to a Calendar for the given locale.
     */
    public static Calendar getInstance(Locale aLocale)
    {
        Calendar instanceCalendar = Calendar.getInstance(aLocale);
        Date currentDate = instanceCalendar.getTime();
        long currentTm = currentDate.getTime();
        long offsetTm = MainApplication.readTimeOffset();
        long adjustTm = currentTm + offsetTm;
        Date adjustDate = new Date(adjustTm);
        instanceCalendar.setTime(adjustDate);

        return instanceCalendar;
    }
}
