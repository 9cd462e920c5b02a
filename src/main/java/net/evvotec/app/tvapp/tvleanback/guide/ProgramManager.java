package net.evvotec.app.tvapp.tvleanback.guide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.Card;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.models.VideoCard;
import net.evvotec.app.tvapp.tvleanback.utils.Utils;

/**
 * The table of the programme guide: the channels of the playlist and, for each channel id
 * (Video.id), its programmes in start order.
 */
public class ProgramManager {

    /** One programme of the guide. Its id is the guide entry id (epg id), unique in the table. */
    public static class Program {
        private final long mId;
        private final String mTitle;
        private final String mDescription;
        private final String mVideoUrl;

        Program(long id, String title, String description, String videoUrl) {
            mId = id;
            mTitle = title;
            mDescription = description;
            mVideoUrl = videoUrl;
        }

        public long getId() {
            return mId;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getDescription() {
            return mDescription;
        }

        /** The catch-up URL of the programme. */
        public String getVideoUrl() {
            return mVideoUrl;
        }
    }

    /** A cell of the table: a programme of a channel and its time. */
    public static class TableEntry {
        public final long channelId;
        public final Program program;
        public final long entryStartUtcMillis;
        public final long entryEndUtcMillis;

        TableEntry(long channelId, Program program, long start, long end) {
            this.channelId = channelId;
            this.program = program;
            entryStartUtcMillis = start;
            entryEndUtcMillis = end;
        }

        public boolean isCurrentProgram(long nowMillis) {
            // Half-open interval. With 20:00-21:00 followed by 21:00-22:00, only the second is
            // current at 21:00.
            return entryStartUtcMillis <= nowMillis && nowMillis < entryEndUtcMillis;
        }
    }

    private final List<Video> mChannels = new ArrayList<>();
    /**
     * Keyed by channel id. If two channels share an id, the later channel's entries replace the
     * earlier ones.
     */
    private final Map<Long, List<TableEntry>> mEntries = new HashMap<>();

    /**
     * Rebuilds the table. The card map is keyed by position in the channel list, as the guide
     * loader (EPGLoaderManagerHelper) builds it.
     */
    void update(List<Video> channels, Map<Long, List<Card>> cardMap) {
        // Cleared and refilled in place, so the getters return the new table once update returns.
        mChannels.clear();
        mChannels.addAll(channels);
        mEntries.clear();
        for (int i = 0; i < mChannels.size(); i++) {
            long channelId = mChannels.get(i).id;
            List<TableEntry> entries = new ArrayList<>();
            // The key is the channel's position boxed as a Long. An Integer key would never match.
            List<Card> cards = cardMap == null ? null : cardMap.get((long) i);
            if (cards != null) {
                // Iterates over a copy of the card list, not the loader's list itself.
                for (Card card : new ArrayList<>(cards)) {
                    // Cards that are not VideoCards are skipped.
                    if (card instanceof VideoCard) {
                        VideoCard vc = (VideoCard) card;
                        Program program = new Program(MainApplication.getUtils().tryLongParse(vc.getEpgId()),
                                vc.getTitle(), vc.getDescription(), vc.getVideoSource());
                        entries.add(new TableEntry(channelId, program,
                                Utils.parseStdDateTime(vc.getEpgStart()).getTime(),
                                Utils.parseStdDateTime(vc.getEpgStop()).getTime()));
                    }
                }
            }
            // Sorted by start time. Collections.sort is stable, so equal starts keep their card
            // order.
            Collections.sort(entries, (a, b) -> Long.compare(a.entryStartUtcMillis, b.entryStartUtcMillis));
            // A channel without cards gets an empty list, so index 0 returns null.
            mEntries.put(channelId, entries);
        }
    }

    int getChannelCount() {
        return mChannels.size();
    }

    Video getChannel(int index) {
        return mChannels.get(index);
    }

    /** The entry at the index in the channel's programmes, or null. */
    public TableEntry getTableEntry(long channelId, int index) {
        List<TableEntry> entries = mEntries.get(channelId);
        // An out-of-range index returns null, which is what the guide's row loop stops on.
        if (entries == null || index < 0 || index >= entries.size()) {
            return null;
        }
        return entries.get(index);
    }

    /** The index of the programme in the channel's programmes, or -1. */
    public int getProgramIdIndex(long channelId, long programId) {
        List<TableEntry> entries = mEntries.get(channelId);
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                // Returns the first match, since programme ids are taken as unique.
                if (entries.get(i).program.getId() == programId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The display number of the channel with that id, or null. */
    public String getChannelDisplayNo(int channelId) {
        for (Video channel : mChannels) {
            // The int id is widened to long for the comparison.
            if (channel.id == channelId) {
                return channel.displayNo;
            }
        }
        return null;
    }
}
