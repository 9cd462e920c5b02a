/*
 * Converts channel and program-guide data from several sources into lists of ContentValues rows
 * whose keys match the columns of the video and epg_data tables that VideoDbHelper creates.
 * BuildVideoContent and BuildXmlVideoContent produce channel rows from feed and XML web-service
 * models, and buildMediaTvInput does the same for channels of an Android TV input. BuildEpgContent
 * and BuildXmlEpginfoContent produce guide rows. Every builder ends each row with the same fixed
 * block of search-suggestion columns, and adds the three resource-backed text columns only when a
 * Context is present. BuildProgramCatagory separately gathers the feed's program types into an
 * ordered list with hit counts.
 */
package net.evvotec.app.tvapp.tvleanback.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.dvb.ChannelInfo;
import net.evvotec.app.tvapp.tvleanback.dvb.ChannelUtils;
import net.evvotec.app.tvapp.tvleanback.models.EpgProgramType;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.EpgDataModel;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.FeedModel;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.XmlChannelModel;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.XmlCurrentEpisodeModel;
import net.evvotec.app.tvapp.tvleanback.utils.pojo.XmlEpgDataModel;

public class VideoDbBuilder {
    private static final String TAG = "VideoDbBuilder";

    /**
     * Null when the no-argument constructor is used. buildMediaTvInput and BuildXmlVideoContent
     * read resources from it without a null check, so they require the Context constructor.
     */
    private Context mContext;
    /**
     * Created only by the Context constructor. BuildXmlVideoContent uses it to test whether a
     * channel's current episode is still running and to look up a replacement from the epg_data
     * table.
     */
    private EpgDataHelper mEpgDataHelper;

    /**
     * Leaves both fields null. Only builders that guard mContext, BuildProgramCatagory and the
     * date helpers work on an instance built this way.
     */
    public VideoDbBuilder() {

    }

    public VideoDbBuilder(Context context) {
        this.mContext = context;
        mEpgDataHelper = new EpgDataHelper();
    }

    /**
     * Thin alias that delegates to buildMediaTvInput with the same input id.
     */
    public List<ContentValues> fetchTvInput(String inputId) {
        return buildMediaTvInput(inputId);
    }

    public List<ContentValues> fetch(String mediaUrl) {
        return null;
    }

    /**
     * Builds one video-table row per feed entry that has a live URL. A null list yields an empty
     * list, and entries with a null live URL are dropped. The loop index i still counts every
     * input entry, so the logged index is the entry's position in the input, not in the result.
     */
    public List<ContentValues> BuildVideoContent(ArrayList<FeedModel> FeedModelArray) {
        final List<ContentValues> rowsList = new ArrayList<ContentValues>();

        if (FeedModelArray == null) return  rowsList;

        for (int i = 0; i < FeedModelArray.size(); ++i) {
            FeedModel feedModel = FeedModelArray.get(i);
            final ContentValues values = new ContentValues();
            // An absent community is stored as the four-letter string "null", not as an empty
            // value.
            String community = (feedModel.getCommunity() != null ? feedModel.getCommunity().toString() : "null");

            String suggest_text_1 = feedModel.getNamChannelTh();    // Channel Name
            String suggest_text_2 = feedModel.getNamEpgTh();        // Epg Name
            String videoUrl = feedModel.getUrlLive();
            String epg_start = feedModel.getEpgStart();
            String epg_stop = feedModel.getEpgStop();
            // The raw cast treats the program-type map's keys as type ids; only the keys are used
            // for this row, not the names.
            Map<String, String> programType = (Map) feedModel.getProgramType();
            String program_type = "";
            boolean non_match = true;
            // Joins the type ids into a comma list in map iteration order and notes whether "99"
            // is already one of them. For keys 7 and 15 the loop yields "7,15", which becomes
            // "7,15,99" below. An empty map gives "99", and a map already containing 99 gets no
            // second copy.
            for (Map.Entry<String, String> entry : programType.entrySet()) {
                // Concatenating with an empty string turns the key into a String, and turns a null
                // key into "null".
                String key = entry.getKey() + "";
                if (key.equals("99")) {
                    non_match = false;
                }

                if (program_type.isEmpty()) {
                    program_type = program_type + entry.getKey();
                } else {
                    program_type = program_type + "," + entry.getKey();
                }
            }

            // Every channel also belongs to program type "99"
            if (non_match) {
                if (!program_type.isEmpty()) program_type = program_type + ",99";
                else program_type = "99";
            }

            // getIdEpg and getIdProgram are dereferenced directly, so both must be non-null for
            // every entry, including entries later skipped for lacking a live URL.
            String id_epg = feedModel.getIdEpg().toString();
            String id_program = feedModel.getIdProgram().toString();
            String id_channel = "" + feedModel.getIdChannel();
            // The display number comes from the FirebaseManager singleton, keyed by channel id.
            // String concatenation turns a null result into "null".
            String channel_display_no = "" + FirebaseManager.getInstance().getDisplayNumberByChannelId(id_channel);
            int channel_pin = feedModel.getChannelPin();
            int channel_order = feedModel.getChannelOrder();

            String bg_image_url = feedModel.getEpgImage();
            String programImage = feedModel.getChannelImage();
            // This test runs after the lookups above, so entries without a live URL still reach
            // FirebaseManager but produce no row.
            if (feedModel.getUrlLive() == null) {
                continue;
            }

            // The hit count is fetched only for entries that will become rows, and it is stored as
            // text in channel_hit.
            String channel_hit = "" + FirebaseManager.getInstance().getHitByChannelId(id_channel);
            String msg = String.format("i=%d, id=%s, name=%s[%s][%s-%s], hit=%s, community=%s, progId=%s, epgId=%s, epgProgId=%s, chPin=%d, chOrder=%d",
                    i, id_channel, suggest_text_1, suggest_text_2, epg_start,epg_stop, channel_hit, community, program_type, id_epg, id_program, channel_pin, channel_order);
            Log.d("M_DEBUG_CHANNEL", msg);

            values.put("id_channel", id_channel);
            values.put("channel_hit", channel_hit);
            values.put("channel_display_no", channel_display_no);
            values.put("channel_pin", channel_pin);
            values.put("channel_order", channel_order);


            values.put("id_program", id_program);
            values.put("program_type", program_type);
            values.put("category", community);
            values.put("suggest_text_1", suggest_text_1);
            values.put("suggest_text_2", suggest_text_2);
            values.put("video_url", videoUrl);
            values.put("epg_start", epg_start);
            values.put("epg_stop", epg_stop);
            values.put("id_epg", id_epg);
            values.put("suggest_result_card_image", programImage);
            values.put("bg_image_url", bg_image_url);

            // The columns from here to the end of the row are the same for every row of every
            // builder in this class. Only suggest_is_live varies: it is true in buildMediaTvInput
            // and false elsewhere.
            values.put("studio", "EVVOTEC");
            values.put("suggest_content_type", "video/mp4");
            values.put("suggest_is_live", false);
            values.put("suggest_audio_channel_config", "2.0");
            values.put("suggest_production_year", 2014);
            values.put("suggest_duration", 0);
            values.put("suggest_rating_style", 5);
            values.put("suggest_rating_score", 3.5F);
            // These three values come from string resources, so they are skipped entirely when no
            // Context was supplied.
            if (mContext != null) {
                values.put("suggest_purchase_price", mContext.getResources().getString(R.string.buy_2));
                values.put("suggest_rental_price", mContext.getResources().getString(R.string.rent_2));
                values.put("suggest_intent_action", mContext.getResources().getString(R.string.global_search));
            }
            values.put("suggest_video_width", 1280);
            values.put("suggest_video_height", 720);

            rowsList.add(values);
        }
        return rowsList;
    }

    /**
     * Builds one epg_data row per guide entry. The list is not null-checked, and getIdEpg,
     * getIdChannel and getIdProgram must be non-null. Playback URL and counters are fixed
     * placeholders, with an empty URL, "0" counters and "MPEG2" as the streaming type.
     */
    public List<ContentValues> BuildEpgContent(List<EpgDataModel> epgArray) {
        final List<ContentValues> rowsList = new ArrayList<ContentValues>();
        for (int i = 0; i < epgArray.size(); ++i) {
            EpgDataModel epgDataModel = epgArray.get(i);
            final ContentValues values = new ContentValues();

            String id_epg =  epgDataModel.getIdEpg().toString();
            String card_type  = epgDataModel.getCardType();
            String epg_image = epgDataModel.getEpgImage();
            String nam_epg_th = epgDataModel.getNamEpgTh();
            String desc_epg_th =  epgDataModel.getDescEpgTh();

            String epg_start = epgDataModel.getEpgStart();
            String epg_stop = epgDataModel.getEpgStop();

            String id_channel = epgDataModel.getIdChannel().toString();
            // Unlike BuildVideoContent and BuildXmlEpginfoContent, a missing community here
            // becomes an empty string rather than "null".
            String community = (epgDataModel.getCommunity() == null ? "" : epgDataModel.getCommunity().toString());
            String nam_channel_th = epgDataModel.getNamChannelTh();
            String id_program = epgDataModel.getIdProgram().toString();

            String video_url = "";
            String live_ep_flag = "0";
            String like_flag = "0";
            String likes = "0";
            String comments = "0";
            String views = "0";
            String owner_id = "0";
            String ondemand = "0";
            String timeshift = "0";
            String comment_off = "0";
            String streamingtype = "MPEG2";

            values.put("id_epg", id_epg);
            values.put("card_type", card_type);
            values.put("epg_image", epg_image);
            values.put("nam_epg_th", nam_epg_th);
            values.put("desc_epg_th", desc_epg_th);
            values.put("epg_start", epg_start);
            values.put("epg_stop", epg_stop);
            values.put("video_url", video_url);
            values.put("live_ep_flag", live_ep_flag);
            values.put("like_flag", like_flag);
            values.put("id_program",  id_program);
            values.put("id_channel", id_channel);
            // The channel name goes into suggest_text_1, the column the video table also uses for
            // the channel name.
            values.put("suggest_text_1", nam_channel_th);
            values.put("likes", likes);
            values.put("comments", comments);
            values.put("views", views);
            values.put("owner_id", owner_id);
            values.put("community", community);
            values.put("ondemand", ondemand);
            values.put("timeshift", timeshift);
            values.put("comment_off", comment_off);
            values.put("streamingtype", streamingtype);


            values.put("studio", "EVVOTEC");
            values.put("suggest_content_type", "video/mp4");
            values.put("suggest_is_live", false);
            values.put("suggest_audio_channel_config", "2.0");
            values.put("suggest_production_year", 2014);
            values.put("suggest_duration", 0);
            values.put("suggest_rating_style", 5);
            values.put("suggest_rating_score", 3.5F);
            if (mContext != null) {
                values.put("suggest_purchase_price", mContext.getResources().getString(R.string.buy_2));
                values.put("suggest_rental_price", mContext.getResources().getString(R.string.rent_2));
                values.put("suggest_intent_action", mContext.getResources().getString(R.string.global_search));
            }
            values.put("suggest_video_width", 1280);
            values.put("suggest_video_height", 720);

            rowsList.add(values);

        }
        return rowsList;
    }

    /**
     * Builds one live video-table row per channel that ChannelUtils reports for the given TV
     * input, keyed in the map by the channel's row id. Requires mContext. Program-guide columns
     * are left empty because no guide data is available for these channels.
     */
    public List<ContentValues> buildMediaTvInput(String inputId) {
        final List<ContentValues> rowsList = new ArrayList<ContentValues>();
        Map<Long, ChannelInfo> channelMap = ChannelUtils.queryChannelInfoMapForTvInput(mContext, inputId);

        for (Long id : channelMap.keySet()) {
            ChannelInfo ch = channelMap.get(id);
            Log.i("M_DEBUG: ", "Channel Id: " + id + "[ " + ch.getChNumber() + "," + ch.getChName() + " ]");
            String video_url = "content://android.media.tv/channel/" + id;
            String suggest_text_1 = ch.getChName();

            // Every channel of the input gets the same category text from resources, which is also
            // stored as the row's category.
            String category = mContext.getResources().getString(R.string.satellite_category_name);
            String programImage = "";
            if (ch.logoUrl != null) {
                programImage = ch.logoUrl;
            }

            // id_channel takes the channel's number field, not the map key used in video_url.
            String id_channel = ch.number;
            String bg_image_url = "";
            String community = category;

            String epg_start = "";
            String epg_stop = "";
            String suggest_text_2 = "";

            final ContentValues values = new ContentValues();

            values.put("id_channel", id_channel);
            values.put("category", community);
            values.put("suggest_text_1", suggest_text_1);
            values.put("suggest_text_2", suggest_text_2);
            values.put("video_url", video_url);
            values.put("epg_start", epg_start);
            values.put("epg_stop", epg_stop);
            values.put("suggest_result_card_image", programImage);
            // The web-service-only columns are written as empty strings so rows from every source
            // share the same shape.
            values.put("programinfo", "");
            values.put("epginfo", "");
            values.put("dltv_refid", "");
            values.put("bg_image_url", bg_image_url);

            values.put("studio", "EVVOTEC");
            values.put("suggest_content_type", "video/mp4");
            values.put("suggest_is_live", true);
            values.put("suggest_audio_channel_config", "2.0");
            values.put("suggest_production_year", 2014);
            values.put("suggest_duration", 0);
            values.put("suggest_rating_style", 5);
            values.put("suggest_rating_score", 3.5F);
            if (mContext != null) {
                values.put("suggest_purchase_price", mContext.getResources().getString(R.string.buy_2));
                values.put("suggest_rental_price", mContext.getResources().getString(R.string.rent_2));
                values.put("suggest_intent_action", mContext.getResources().getString(R.string.global_search));
            }
            values.put("suggest_video_width", 1280);
            values.put("suggest_video_height", 720);

            rowsList.add(values);
        }

        return rowsList;
    }

    // --- Builder for Web Service ---
    public String GetSqlDateStr(Date date) {
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
        date_format.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        return date_format.format( date );
    }

    /**
     * Builds one video-table row per XML channel, deriving live, logo and background URLs from
     * DltvBaseUrl. Requires the Context constructor, because mContext and mEpgDataHelper are used
     * without null checks.
     */
    public List<ContentValues> BuildXmlVideoContent(ArrayList<XmlChannelModel> channelArray, String DltvBaseUrl) {
        Log.d("AJ_DEBUG", "BuildXmlVideoContent :: mdltvBaseUrl[" + DltvBaseUrl + "]");
        final List<ContentValues> rowsList = new ArrayList<ContentValues>();

        for (int i = 0; i < channelArray.size(); ++i) {
            XmlChannelModel xmlChannelModel = channelArray.get(i);
            XmlCurrentEpisodeModel currentEpisode = xmlChannelModel.getmCurrentEpisode();

            final ContentValues values = new ContentValues();

            // Image paths from the model are appended directly to this base, so they must carry
            // their own leading separator.
            String metadata_base_url = DltvBaseUrl + "/digitallife/metadata";
            String id_channel = xmlChannelModel.getChannelid().toString();
            String category = mContext.getResources().getString(R.string.web_service_category_name);
            String suggest_text_1 = xmlChannelModel.getName();
            // A single space, not an empty string, is the placeholder for episode name and times
            // when the channel reports no current episode.
            String suggest_text_2 = " ";     // Episode Name
            String epg_start = " ";
            String epg_stop = " ";

            if (currentEpisode != null) {

                suggest_text_2 = currentEpisode.getName();
                epg_start = currentEpisode.getDtmstart();
                epg_stop = currentEpisode.getDtmstop();
                // When the reported episode's window is not current, the helper queries the
                // epg_data table for this channel. Only the first row of a non-empty cursor
                // replaces name, start and stop. With no match, the stale values from the XML are
                // kept.
                if (mEpgDataHelper.IsCurrentEpisode(epg_start, epg_stop) == false) {
                    Log.d(TAG, "BuildXmlVideoContent: current episode obsolete, Channel: " + id_channel + " EpgName:" + suggest_text_2 + " Start: " + epg_start + " ,Stop: " + epg_stop);
                    Cursor c = mEpgDataHelper.GetCurrentEpisodeFromEpgTable(mContext, id_channel);
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        suggest_text_2 = getData(c, "nam_epg_th");
                        epg_start = getData(c, "epg_start");
                        epg_stop = getData(c, "epg_stop");
                        Log.d(TAG, "BuildXmlVideoContent: Replace with, Channel: " + id_channel + " EpgName:" + suggest_text_2 + " Start: " + epg_start + " ,Stop: " + epg_stop);
                    }
                    // The cursor is closed whether or not it held rows, but only when the query
                    // returned one.
                    if (c != null) {
                        c.close();
                    }

                }
            }

            // The live URL embeds the raw channel id after a TCCH prefix, so channel 12 yields
            // <base>/digitallife/video?action=live&channel=TCCH12.
            String video_url = DltvBaseUrl + "/digitallife/video?action=live&channel=TCCH" + xmlChannelModel.getChannelid();
            String programImage = metadata_base_url + xmlChannelModel.getImagepath();
            String bg_image_url = metadata_base_url + xmlChannelModel.getThumbnaipath();
            String programinfo = xmlChannelModel.getPrograminfo();
            String epginfo = xmlChannelModel.getEpginfo();
            String dltv_refid = xmlChannelModel.getRefid();
            // The record-enable flag arrives as an int and is stored as its decimal string.
            int dltv_record_enable = xmlChannelModel.getRecord_enable();
            String dltv_record_start = xmlChannelModel.getRecord_start();
            String dltv_record_stop = xmlChannelModel.getRecord_stop();

            values.put("id_channel", id_channel);
            values.put("category", category);
            values.put("suggest_text_1", suggest_text_1);
            values.put("suggest_text_2", suggest_text_2);
            values.put("video_url", video_url);
            values.put("epg_start", epg_start);
            values.put("epg_stop", epg_stop);
            values.put("suggest_result_card_image", programImage);
            values.put("programinfo", programinfo);
            values.put("epginfo", epginfo);
            // epginfo_md5 is reset to "0" on every build, so any hash stored from an earlier build
            // is replaced.
            values.put("epginfo_md5", "0");
            values.put("dltv_refid", dltv_refid);
            values.put("dltv_record_enable", String.valueOf(dltv_record_enable));
            values.put("dltv_record_start", dltv_record_start);
            values.put("dltv_record_stop", dltv_record_stop);
            values.put("bg_image_url", bg_image_url);

            values.put("studio", "EVVOTEC");
            values.put("suggest_content_type", "video/mp4");
            values.put("suggest_is_live", false);
            values.put("suggest_audio_channel_config", "2.0");
            values.put("suggest_production_year", 2014);
            values.put("suggest_duration", 0);
            values.put("suggest_rating_style", 5);
            values.put("suggest_rating_score", 3.5F);
            if (mContext != null) {
                values.put("suggest_purchase_price", mContext.getResources().getString(R.string.buy_2));
                values.put("suggest_rental_price", mContext.getResources().getString(R.string.rent_2));
                values.put("suggest_intent_action", mContext.getResources().getString(R.string.global_search));
            }
            values.put("suggest_video_width", 1280);
            values.put("suggest_video_height", 720);

            rowsList.add(values);
        }

        return rowsList;
    }

    /**
     * Reads a column by name from the cursor's current row. It returns null when the column does
     * not exist, and the cursor must already be positioned on a row.
     */
    private String getData(Cursor cursor, String colName) {
        int col_index = cursor.getColumnIndex(colName);
        return(col_index >= 0 ? cursor.getString(col_index) : null);
    }

    /**
     * Reinterprets a "yyyy-MM-dd HH:mm:ss" string as GMT+7 and re-emits it as compact
     * "yyyyMMddHHmmss" in GMT+0, moving the clock back seven hours. A time of 20:30:00 ends in
     * 133000 on the same day, while 03:00:00 ends in 200000 on the previous day.
     */
    public String GetDltvVodDateTimeStr(String date_time) {
        SimpleDateFormat src_dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat aim_dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
        src_dateformat.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        aim_dateformat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        Date dateObj = null;
        try {
            dateObj = src_dateformat.parse(date_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return aim_dateformat.format(dateObj);
    }

    /**
     * Builds epg_data rows for one channel. Channel id, community and channel name come from
     * epgFetchInfo and are identical on every row, while each XML entry supplies the episode
     * fields. The VOD URL carries start and stop converted by GetDltvVodDateTimeStr plus TCCH and
     * the channel id, and the call throws if either time fails to parse.
     */
    public List<ContentValues> BuildXmlEpginfoContent(List<XmlEpgDataModel> xmlepgArray, EpgFetchInfo epgFetchInfo, String DltvBaseUrl) {
        final List<ContentValues> rowsList = new ArrayList<ContentValues>();

        for (int i = 0; i < xmlepgArray.size(); ++i) {
            XmlEpgDataModel xmlEpgDataModel = xmlepgArray.get(i);
            final ContentValues values = new ContentValues();
            String card_type = "topic";
            String epg_image = "";
            String video_url;
            String live_ep_flag = "0";
            String like_flag = "0";
            String likes = "0";
            String comments = "0";
            String views = "0";
            String owner_id = "0";
            String ondemand = "0";
            String timeshift = "0";
            String comment_off = "0";
            String available_flag = "0";
            String available_checked = "0";

            // Hyphens are stripped from the episode id, so "ab-cd-ef" is stored as "abcdef".
            String id_epg = xmlEpgDataModel.getEpisodeid().replace("-","");
            String nam_epg_th = xmlEpgDataModel.getName();
            String desc_epg_th = xmlEpgDataModel.getProgramname();
            String epg_start = xmlEpgDataModel.getDtmstart();
            String epg_stop = xmlEpgDataModel.getDtmstop();

            String id_channel = Integer.toString(epgFetchInfo.channel_id);
            String community = epgFetchInfo.channelCommunity;
            // A missing community is stored as the string "null", matching BuildVideoContent.
            if (community == null) {
                community = "null";
            }
            String nam_channel_th = epgFetchInfo.NamChannel;

            String id_program = xmlEpgDataModel.getProgramid().toString();
            // getProgramid and getStreamingtype are dereferenced directly, so both must be
            // non-null.
            String streamingtype = xmlEpgDataModel.getStreamingtype().toString();

            // Make Url for Playback
            video_url = DltvBaseUrl + "/digitallife/video?action=vod" +
                    "&start=" + GetDltvVodDateTimeStr(epg_start) +
                    "&stop=" + GetDltvVodDateTimeStr(epg_stop) +
                    "&channel=" + "TCCH" + id_channel;

            values.put("id_epg", id_epg);
            values.put("card_type", card_type);
            values.put("epg_image", epg_image);
            values.put("nam_epg_th", nam_epg_th);
            values.put("desc_epg_th", desc_epg_th);
            values.put("epg_start", epg_start);
            values.put("epg_stop", epg_stop);
            values.put("video_url", video_url);
            values.put("live_ep_flag", live_ep_flag);
            values.put("like_flag", like_flag);
            values.put("id_program",  id_program);
            values.put("id_channel", id_channel);
            values.put("suggest_text_1", nam_channel_th);
            values.put("likes", likes);
            values.put("comments", comments);
            values.put("views", views);
            values.put("owner_id", owner_id);
            values.put("community", community);
            values.put("ondemand", ondemand);
            values.put("timeshift", timeshift);
            values.put("comment_off", comment_off);
            values.put("streamingtype", streamingtype);
            // These flags are written explicitly as "0", the same value as their table defaults.
            values.put("available_flag", available_flag);
            values.put("available_checked", available_checked);

            values.put("studio", "EVVOTEC");
            values.put("suggest_content_type", "video/mp4");
            values.put("suggest_is_live", false);
            values.put("suggest_audio_channel_config", "2.0");
            values.put("suggest_production_year", 2014);
            values.put("suggest_duration", 0);
            values.put("suggest_rating_style", 5);
            values.put("suggest_rating_score", 3.5F);
            if (mContext != null) {
                values.put("suggest_purchase_price", mContext.getResources().getString(R.string.buy_2));
                values.put("suggest_rental_price", mContext.getResources().getString(R.string.rent_2));
                values.put("suggest_intent_action", mContext.getResources().getString(R.string.global_search));
            }
            values.put("suggest_video_width", 1280);
            values.put("suggest_video_height", 720);

            rowsList.add(values);
        }

        return rowsList;
    }

    /**
     * Collects the distinct program types found across all feed entries. It returns a fixed list
     * of twelve ids first, in the order listed below, followed by every other id found. Each entry
     * carries its name and a hit count from the FirebaseManager held by MainApplication. A null
     * input returns an empty list.
     */
    public List<EpgProgramType> BuildProgramCatagory(ArrayList<FeedModel> feedModelArray) {
        Map<String, String> all_programType = new HashMap<String,String>();
        List<EpgProgramType> channel_type_map = new ArrayList<EpgProgramType>();

        if (feedModelArray == null) return  channel_type_map;

        // Find out all programType Type in the feedModelArray
        for (int i = 0; i < feedModelArray.size(); ++i) {
            FeedModel feedModel = feedModelArray.get(i);
            Map<String, String> programType = (Map)feedModel.getProgramType();
            for (Map.Entry<String, String> entry : programType.entrySet()) {
                // For an id that appears in several entries, the name from the first entry seen
                // wins.
                if (!all_programType.containsKey(entry.getKey())) {
                    all_programType.put(entry.getKey().toString(),entry.getValue().toString());
                }
            }
        }

        // System Order Program Type
        List<String> sys_program_type = new ArrayList<String>();
        // Fixed display order for these twelve ids; changing this list changes the order of the
        // leading entries in the result.
        sys_program_type.add("99");
        sys_program_type.add("15");
        sys_program_type.add("7");
        sys_program_type.add("9");
        sys_program_type.add("11");
        sys_program_type.add("5");
        sys_program_type.add("8");
        sys_program_type.add("17");
        sys_program_type.add("28");
        sys_program_type.add("31");
        sys_program_type.add("16");
        sys_program_type.add("4");

        // Insert Pre-defined Program Type Id
        for(String key:sys_program_type) {
            EpgProgramType type = new EpgProgramType();
            // All twelve ids are emitted even when no feed entry has them, and in that case the
            // name is null.
            String value = all_programType.get(key);
            type.program_type_id = key;
            type.program_type_name = value;
            type.hit = MainApplication.getFirebaseManager().getHitByProgramTypeId(key);
            channel_type_map.add(type);
        }

        // Insert Other Programs Type Id
        for (Map.Entry<String, String> entry : all_programType.entrySet()) {
            if (!sys_program_type.contains(entry.getKey().toString())) {
                EpgProgramType type = new EpgProgramType();
                type.program_type_id = entry.getKey().toString();
                type.program_type_name = entry.getValue().toString();
                type.hit = MainApplication.getFirebaseManager().getHitByProgramTypeId(type.program_type_id);
                channel_type_map.add(type);
            }
        }

        return channel_type_map;
    }



}
