package net.evvotec.app.tvapp.tvleanback.data;

import android.net.Uri;

/**
 * URIs of the two tables of VideoProvider. The authority is the one the manifest declares.
 */
public final class VideoContract {
    /**
     * Also the prefix of the MIME type that VideoProvider.getType builds.
     */
    public static final String CONTENT_AUTHORITY = "net.evvotec.app.tvapp";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private VideoContract() {
    }

    /**
     * The last path segment of each URI is the table name that VideoProvider.table reads.
     */
    public static final class VideoEntry {
        /** The video table: one row per channel. */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, "video");
        /** The epg_data table: one row per programme. */
        public static final Uri EPG_CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI, "epg_data");
    }
}
