/*
 * Turns each row of a cursor over the video table into a Video for leanback adapters. The
 * CursorMapper base calls bindColumns whenever it sees a new cursor, to look up the fifteen column
 * positions. It then calls bind for each row, which reads the cached positions and feeds the
 * values through VideoBuilder.
 */
package net.evvotec.app.tvapp.tvleanback.models;

import android.database.Cursor;

import androidx.leanback.database.CursorMapper;

/**
 * Maps a row of the video table (as VideoDbHelper creates it and VideoDbBuilder fills it) to a
 * Video: the channel name is the title, the current programme the description.
 */
public final class VideoCursorMapper extends CursorMapper {

    /**
     * Column positions cached by bindColumns; they are valid only for the cursor they were read
     * from.
     */
    private int idIndex;
    private int titleIndex;
    private int descIndex;
    private int categoryIndex;
    private int videoUrlIndex;
    private int bgImageUrlIndex;
    private int cardImageUrlIndex;
    private int studioIndex;
    private int displayNoIndex;
    private int epgIdIndex;
    private int epgProgIdIndex;
    private int progTypeIdIndex;
    private int epgStartIndex;
    private int epgStopIndex;
    private int chPinIndex;

    @Override
    protected void bindColumns(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a query
        // that leaves out any of these fifteen names fails at once rather than yielding partial
        // Videos.
        idIndex = cursor.getColumnIndexOrThrow("id_channel");
        // Title, description and card image use the standard SearchManager suggestion column names
        // rather than names of their own.
        titleIndex = cursor.getColumnIndexOrThrow("suggest_text_1");
        descIndex = cursor.getColumnIndexOrThrow("suggest_text_2");
        categoryIndex = cursor.getColumnIndexOrThrow("category");
        videoUrlIndex = cursor.getColumnIndexOrThrow("video_url");
        bgImageUrlIndex = cursor.getColumnIndexOrThrow("bg_image_url");
        cardImageUrlIndex = cursor.getColumnIndexOrThrow("suggest_result_card_image");
        studioIndex = cursor.getColumnIndexOrThrow("studio");
        displayNoIndex = cursor.getColumnIndexOrThrow("channel_display_no");
        epgIdIndex = cursor.getColumnIndexOrThrow("id_epg");
        epgProgIdIndex = cursor.getColumnIndexOrThrow("id_program");
        progTypeIdIndex = cursor.getColumnIndexOrThrow("program_type");
        epgStartIndex = cursor.getColumnIndexOrThrow("epg_start");
        epgStopIndex = cursor.getColumnIndexOrThrow("epg_stop");
        chPinIndex = cursor.getColumnIndexOrThrow("channel_pin");
    }

    @Override
    protected Object bind(Cursor cursor) {
        // Only id is read as a long. Every other column, including numbers such as
        // channel_display_no and channel_pin, is read as a string and passed on unparsed. The
        // result is typed Object as the base class requires, so callers cast it to Video.
        return new Video.VideoBuilder()
                .id(cursor.getLong(idIndex))
                .title(cursor.getString(titleIndex))
                .description(cursor.getString(descIndex))
                .category(cursor.getString(categoryIndex))
                .videoUrl(cursor.getString(videoUrlIndex))
                .bgImageUrl(cursor.getString(bgImageUrlIndex))
                .cardImageUrl(cursor.getString(cardImageUrlIndex))
                .studio(cursor.getString(studioIndex))
                .displayNo(cursor.getString(displayNoIndex))
                .epgId(cursor.getString(epgIdIndex))
                .epgProgId(cursor.getString(epgProgIdIndex))
                .progTypeId(cursor.getString(progTypeIdIndex))
                .epgStart(cursor.getString(epgStartIndex))
                .epgStop(cursor.getString(epgStopIndex))
                .chPin(cursor.getString(chPinIndex))
                .build();
    }
}
