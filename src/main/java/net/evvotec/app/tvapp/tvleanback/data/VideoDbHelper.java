/*
 * Defines the SQLite database leanback.db with a video table, one row per channel keyed by
 * id_channel, and an epg_data table of guide entries keyed by id_epg. Column names match the
 * ContentValues keys built by VideoDbBuilder. SQLiteOpenHelper calls onCreate when the database is
 * first opened. When the stored version differs from DATABASE_VERSION in either direction, both
 * tables are dropped and rebuilt, so cached rows are discarded rather than migrated.
 */
package net.evvotec.app.tvapp.tvleanback.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDbHelper extends SQLiteOpenHelper {
    /**
     * Appended after column types to reject inserts where the column is absent or null.
     */
    private static final String COLUMN_NOT_NULL = "NOT NULL";
    private static final String WITH_COMMA = ", ";
    private static final String DATABASE_NAME = "leanback.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, which wipes both
     * tables.
     */
    private static final int DATABASE_VERSION = 11;

    public VideoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id_channel INTEGER PRIMARY KEY makes the channel id the SQLite rowid, so a second row
        // with the same id conflicts on insert. Columns marked NOT NULL reject a row that omits
        // them, for example a row without the three resource-backed suggestion columns. The
        // web-service columns from suggest_result_card_image to dltv_record_stop are nullable.
        db.execSQL("CREATE TABLE video (" +
                "id_channel INTEGER PRIMARY KEY," +
                "channel_hit TEXT " + WITH_COMMA +
                "channel_display_no TEXT " + WITH_COMMA +
                "program_type TEXT " + WITH_COMMA +
                "channel_pin TEXT " + WITH_COMMA +
                "channel_order TEXT " + WITH_COMMA +
                "id_epg TEXT " + WITH_COMMA +
                "id_program TEXT " + WITH_COMMA +
                "category TEXT " + COLUMN_NOT_NULL + ", " +
                "video_url TEXT " + COLUMN_NOT_NULL + ", " +
                "epg_start TEXT " + COLUMN_NOT_NULL + ", " +
                "epg_stop TEXT  " + COLUMN_NOT_NULL + ", " +
                "suggest_text_1 TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_text_2 TEXT " + COLUMN_NOT_NULL + ", " +
                "bg_image_url TEXT " + COLUMN_NOT_NULL + ", " +
                "studio TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_result_card_image TEXT " + WITH_COMMA +
                "programinfo TEXT " + WITH_COMMA +
                "epginfo TEXT " + WITH_COMMA +
                "epginfo_md5 TEXT " + WITH_COMMA +
                "dltv_refid TEXT " + WITH_COMMA +
                "dltv_record_enable TEXT " + WITH_COMMA +
                "dltv_record_start TEXT " + WITH_COMMA +
                "dltv_record_stop TEXT " + WITH_COMMA +
                "suggest_content_type TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_is_live INTEGER DEFAULT 0, " +
                "suggest_video_width INTEGER " + COLUMN_NOT_NULL + ", " +
                "suggest_video_height INTEGER " + COLUMN_NOT_NULL + ", " +
                "suggest_audio_channel_config TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_purchase_price TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_rental_price TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_rating_style TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_rating_score TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_production_year TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_duration TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_intent_action TEXT " + COLUMN_NOT_NULL + "  " +
                ");");

        // id_epg is the primary key, so guide rows with a repeated id conflict on insert. Besides
        // it, only available_flag, available_checked and suggest_is_live have defaults; every
        // other column is NOT NULL and must be present in each inserted row.
        db.execSQL("CREATE TABLE epg_data (" +
                "id_epg BINARY(16) PRIMARY KEY," +
                "card_type TEXT " + COLUMN_NOT_NULL + ", " +
                "epg_image TEXT " + COLUMN_NOT_NULL + ", " +
                "nam_epg_th TEXT " + COLUMN_NOT_NULL + ", " +
                "desc_epg_th TEXT " + COLUMN_NOT_NULL + ", " +
                "epg_start DATETIME " + COLUMN_NOT_NULL + ", " +
                "epg_stop DATETIME " + COLUMN_NOT_NULL + ", " +
                "video_url TEXT  " + COLUMN_NOT_NULL + ", " +
                "live_ep_flag INTEGER " + COLUMN_NOT_NULL + "," +
                "like_flag INTEGER " + COLUMN_NOT_NULL + "," +
                "id_program INTEGER " + COLUMN_NOT_NULL + "," +
                "id_channel INTEGER " + COLUMN_NOT_NULL + "," +
                "suggest_text_1 TEXT " + COLUMN_NOT_NULL + ", " +
                "likes INTEGER " + COLUMN_NOT_NULL + "," +
                "comments INTEGER " + COLUMN_NOT_NULL + "," +
                "views INTEGER " + COLUMN_NOT_NULL + "," +
                "owner_id INTEGER " + COLUMN_NOT_NULL + "," +
                "community TEXT " + COLUMN_NOT_NULL + ", " +
                "ondemand INTEGER " + COLUMN_NOT_NULL + "," +
                "timeshift INTEGER " + COLUMN_NOT_NULL + "," +
                "comment_off INTEGER " + COLUMN_NOT_NULL + "," +
                "streamingtype INTEGER " + COLUMN_NOT_NULL + "," +
                "available_flag INTEGER DEFAULT 0, " +
                "available_checked INTEGER DEFAULT 0, " +
                "studio TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_content_type TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_is_live INTEGER DEFAULT 0, " +
                "suggest_video_width INTEGER " + COLUMN_NOT_NULL + ", " +
                "suggest_video_height INTEGER " + COLUMN_NOT_NULL + ", " +
                "suggest_audio_channel_config TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_purchase_price TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_rental_price TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_rating_style TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_rating_score TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_production_year TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_duration TEXT " + COLUMN_NOT_NULL + ", " +
                "suggest_intent_action TEXT " + COLUMN_NOT_NULL + "  " +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped for any version change, whatever the old and new numbers are, so
        // no data survives an upgrade.
        db.execSQL("DROP TABLE IF EXISTS video");

        db.execSQL("DROP TABLE IF EXISTS epg_data");

        // Recreates the schema with the same statements used for a new database, leaving both
        // tables empty.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Routing downgrades through onUpgrade replaces SQLiteOpenHelper's default downgrade
        // behavior, which throws, with the same drop-and-recreate path.
        onUpgrade(db, oldVersion, newVersion);
    }
}
