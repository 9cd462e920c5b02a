package net.evvotec.app.tvapp.tvleanback.dvb;

import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;

import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the channels of a TV input from the TV provider.
 */
public class ChannelUtils {
    /**
     * Channel row id to channel, in id order. Empty when there is no TV provider.
     */
    public static Map<Long, ChannelInfo> queryChannelInfoMapForTvInput(Context context, String inputId) {
        // TreeMap, so iteration follows the channel row id.
        Map<Long, ChannelInfo> map = new TreeMap<>();
        String[] projection = {TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NUMBER, TvContract.Channels.COLUMN_DISPLAY_NAME};
        // query may return null. try-with-resources skips closing a null resource, and the loop
        // condition then yields an empty map.
        try (Cursor c = context.getContentResolver().query(TvContract.buildChannelsUriForInput(inputId), projection, null, null, null)) {
            while (c != null && c.moveToNext()) {
                // Column indexes follow the projection: 0 is the id, 1 the display number, 2 the
                // display name.
                long id = c.getLong(0);
                map.put(id, new ChannelInfo(c.getString(1), c.getString(2), TvContract.buildChannelLogoUri(id).toString()));
            }
        }
        return map;
    }
}
