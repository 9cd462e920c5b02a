package net.evvotec.app.tvapp.tvleanback.data;

import static net.evvotec.app.tvapp.tvleanback.utils.Utils.getData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.data.VideoContract.VideoEntry;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

/**
 * Reads and updates the programme guide of the channels. Times in both tables are
 * "yyyy-MM-dd HH:mm:ss" text in GMT+7, so they compare as text.
 */
public class EpgDataHelper {
    /**
     * 86,400,000 ms.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static String sqlTime(long ms) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII, so the text compares in order.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        return df.format(new Date(ms));
    }

    /** Midnight of today in GMT+7, moved by the given number of days. */
    private static long midnight(int dayOffset) {
        long gmt7 = 7L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        // This shifts to GMT+7, drops the part of the day and shifts back. For example, 20:00 UTC
        // on day d is 03:00 of d+1 in GMT+7, giving 17:00 UTC on d. The offset is multiplied by a
        // long, so it cannot overflow int.
        return (now + gmt7) / DAY_MS * DAY_MS - gmt7 + dayOffset * DAY_MS;
    }

    /**
     * The next channel of the video table after lastChannelId ("-1": the first), with a window of
     * `days` days from midnight of day `day` (0 is today). is_valid is false past the last channel.
     */
    public EpgFetchInfo GetNextEpgFetchLoox(Context context, int days, int day, String lastChannelId) {
        EpgFetchInfo info = new EpgFetchInfo();
        Cursor c = context.getContentResolver().query(VideoEntry.CONTENT_URI, null,
                "id_channel > ?", new String[]{lastChannelId}, "id_channel ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                // Only the first row is used. For example, day 1 and days 2 give tomorrow's
                // midnight up to the midnight three days from today.
                fill(info, c, midnight(day), midnight(day + days));
            }
            c.close();
        }
        return info;
    }

    /**
     * The first channel with no programme ending after now, with a window of `days` days from
     * today's midnight. is_valid is false when every channel has its guide.
     */
    public EpgFetchInfo GetNextEpgFetch(Context context, int days) {
        EpgFetchInfo info = new EpgFetchInfo();
        String now = sqlTime(System.currentTimeMillis());
        Cursor c = context.getContentResolver().query(VideoEntry.CONTENT_URI, null, null, null, "id_channel ASC");
        if (c != null) {
            // Stops at the first channel without a guide; the channels after it are not queried.
            while (!info.is_valid && c.moveToNext()) {
                Cursor epg = context.getContentResolver().query(VideoEntry.EPG_CONTENT_URI, new String[]{"id_epg"},
                        "id_channel = ? AND epg_stop > ?", new String[]{getData(c, "id_channel"), now}, null);
                // A null cursor counts as no guide, so that channel is picked.
                if (epg == null || epg.getCount() == 0) {
                    fill(info, c, midnight(0), midnight(days));
                }
                if (epg != null) epg.close();
            }
            c.close();
        }
        return info;
    }

    private static void fill(EpgFetchInfo info, Cursor c, long start, long stop) {
        info.is_valid = true;
        // id_channel must be a decimal integer, or parseInt throws NumberFormatException.
        info.channel_id = Integer.parseInt(getData(c, "id_channel"));
        info.NamChannel = getData(c, "suggest_text_1");
        info.channelCommunity = getData(c, "category");
        info.urlLive = getData(c, "video_url");
        info.epg_start = sqlTime(start);
        info.epg_stop = sqlTime(stop);
    }

    /** Deletes the programmes that ended before midnight `days` days ago. */
    public int ClearOldEPG(Context context, int days) {
        return context.getContentResolver().delete(VideoEntry.EPG_CONTENT_URI, "epg_stop < ?",
                new String[]{sqlTime(midnight(-days))});
    }

    /**
     * Puts the programme on air into the channel's row. The images land in the columns
     * VideoDbBuilder.BuildVideoContent fills from the same feed fields.
     */
    public int UpdateChannelCurrentProgram(Context context, String channelId, String epgName, String community,
                                           String epgStart, String epgStop, String programType, String epgId,
                                           String epgProgId, String channelImage, String epgImage) {
        ContentValues values = new ContentValues();
        values.put("suggest_text_2", epgName);
        values.put("category", community);
        values.put("epg_start", epgStart);
        values.put("epg_stop", epgStop);
        values.put("program_type", programType);
        values.put("id_epg", epgId);
        values.put("id_program", epgProgId);
        values.put("suggest_result_card_image", channelImage);
        values.put("bg_image_url", epgImage);
        // Returns the rows changed, which is 0 when no channel has that id.
        return context.getContentResolver().update(VideoEntry.CONTENT_URI, values, "id_channel = ?", new String[]{channelId});
    }

    /** True when now is within [start, stop). */
    public boolean IsCurrentEpisode(String epgStart, String epgStop) {
        long now = System.currentTimeMillis();
        // Both strings must parse. The stop is excluded, so a programme ending exactly now is no
        // longer current.
        return Utils.parseStdDateTime(epgStart).getTime() <= now && now < Utils.parseStdDateTime(epgStop).getTime();
    }

    /** The channel's programme on air; the caller closes the cursor. */
    public Cursor GetCurrentEpisodeFromEpgTable(Context context, String channelId) {
        String now = sqlTime(System.currentTimeMillis());
        return context.getContentResolver().query(VideoEntry.EPG_CONTENT_URI, null,
                "id_channel = ? AND epg_start <= ? AND epg_stop > ?", new String[]{channelId, now, now}, "epg_start ASC");
    }

    /** The channel's programmes after the one on air, the next one first; the caller closes it. */
    public Cursor GetNextEpisodeFromEpgTable(Context context, String channelId) {
        return context.getContentResolver().query(VideoEntry.EPG_CONTENT_URI, null,
                "id_channel = ? AND epg_start > ?", new String[]{channelId, sqlTime(System.currentTimeMillis())}, "epg_start ASC");
    }

    /**
     * Catch-up cards of a channel: its programmes that started in the last `days` days, oldest
     * first, up to the one on air. The video source is the recorder's URL:
     * dltv_ws_server_url + "digitallife/video?action=vod&start=..&stop=..&channel=TCCH<id>", the
     * times in GMT "yyyyMMddHHmmss".
     */
    public List<Card> GetEpgDbForLive(Context context, String channelId, int days) {
        List<Card> cards = new ArrayList<>();
        long now = System.currentTimeMillis();
        String base = context.getString(R.string.dltv_ws_server_url);
        VideoDbBuilder builder = new VideoDbBuilder();
        Cursor c = context.getContentResolver().query(VideoEntry.EPG_CONTENT_URI, null,
                "id_channel = ? AND epg_start >= ? AND epg_start <= ?",
                new String[]{channelId, sqlTime(now - days * DAY_MS), sqlTime(now)}, "epg_start ASC");
        // Without a provider the result is an empty list, not null.
        if (c == null) return cards;
        while (c.moveToNext()) {
            String start = getData(c, "epg_start");
            String stop = getData(c, "epg_stop");
            VideoCard card = new VideoCard();
            card.setType(Card.Type.LOOX_DLTV_CATCHUP_CARD);
            // The card id is the channel id, so all of a channel's catch-up cards share one id;
            // channelId must parse as an integer.
            card.setId(Integer.parseInt(channelId));
            card.setIdChannel(channelId);
            card.setTitle(getData(c, "nam_epg_th"));
            card.setDescription(getData(c, "desc_epg_th"));
            card.setExtraText(getData(c, "suggest_text_1"));
            card.setImageUrl(getData(c, "epg_image"));
            card.setBackground(getData(c, "epg_image"));
            card.setStudio(getData(c, "studio"));
            card.setCommunity(getData(c, "community"));
            card.setEpgId(getData(c, "id_epg"));
            card.setEpgProgId(getData(c, "id_program"));
            card.setEpgStart(start);
            card.setEpgStop(stop);
            card.setAvailableChecked(c.getInt(c.getColumnIndex("available_checked")));
            card.setAvailableFlag(c.getInt(c.getColumnIndex("available_flag")));
            card.setVideoSource(base + "digitallife/video?action=vod&start=" + builder.GetDltvVodDateTimeStr(start)
                    + "&stop=" + builder.GetDltvVodDateTimeStr(stop) + "&channel=TCCH" + channelId);
            cards.add(card);
        }
        c.close();
        return cards;
    }
}
