/*
 * The constructor finds the guide's views and registers one runnable with both data managers. On
 * the main thread that runnable rebuilds the guide, but only once show has set mShown or while
 * prefetch is on. update refills the ProgramManager table from the app's playlist and the main
 * screen's card map, then inflates one row per channel with one item per programme. It keeps focus
 * on the same programme across the rebuild and tells the root which item to focus by default.
 * Items carry their table entry as tag. The shared click and focus listeners read it to tune,
 * start catch-up or fill the info line.
 */
package net.evvotec.app.tvapp.tvleanback.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.models.Playlist;
import net.evvotec.app.tvapp.tvleanback.models.Video;
import net.evvotec.app.tvapp.tvleanback.ui.activity.MainAppActivity;
import net.evvotec.app.tvapp.tvleanback.utils.TcCalendar;

/**
 * The programme guide of the main screen, shown in the overlay root: one row per channel of the
 * app's playlist with that channel's programmes. It is rebuilt when the channel or programme data
 * manager notifies. Choosing the programme on air tunes to the channel; choosing a past one plays
 * it as catch-up once the service says it is available.
 */
public class ProgramGuide {

    /**
     * Its context must be a MainAppActivity; the click listener and update both cast it.
     */
    private final OverlayRootView mRoot;
    private final View mContainer;
    private final TextView mInfo;
    private final ViewGroup mRows;
    private final ProgramManager mProgramManager = new ProgramManager();
    // Guide times are GMT+7, as Utils.parseStdDateTime reads them.
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Stays false until show runs; until then updates from the data managers are applied only with
     * prefetch on.
     */
    private boolean mShown;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProgramManager.TableEntry entry = (ProgramManager.TableEntry) v.getTag();
            MainAppActivity activity = (MainAppActivity) mRoot.getContext();
            long now = TcCalendar.getInstance().getTimeInMillis();
            // End is exclusive. For 20:00 to 21:00, a click at 20:30 tunes live, a click at 21:00
            // starts catch-up, and a click on a programme still to come does nothing.
            if (entry.isCurrentProgram(now)) {
                activity.hideOverlaysForTune();
                activity.StartPlaybackLiveFromProgramGuide(entry.channelId);
            } else if (entry.entryEndUtcMillis <= now) {
                activity.hideOverlaysForTune();
                // 0: ask the service whether the recording is available before playing it.
                activity.StartPlaybackVdoFromProgramGuide(entry.channelId, entry.program.getId(),
                        entry.program.getId(), 0);
            }
        }
    };

    private final View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ProgramManager.TableEntry entry = (ProgramManager.TableEntry) v.getTag();
                String description = entry.program.getDescription();
                // For example "20:00 - 21:00  News", followed on a second line by the description
                // when there is one.
                mInfo.setText(formatTime(entry) + "  " + entry.program.getTitle()
                        + (description == null ? "" : "\n" + description));
            }
        }
    };

    ProgramGuide(OverlayRootView root) {
        mRoot = root;
        mContainer = root.findViewById(R.id.guide_container);
        mInfo = root.findViewById(R.id.guide_info);
        mRows = root.findViewById(R.id.guide_rows);
        // Times always show in GMT+7, whatever the device's zone.
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        MainApplication app = MainApplication.getMainContext();
        Runnable onDataUpdated = new Runnable() {
            @Override
            public void run() {
                if (mShown || MainApplication.getMainContext().getProgramDataManager().isPrefetchEnabled()) {
                    update(false);
                }
            }
        };
        // Each manager holds one listener, so a newer guide replaces this one's.
        app.getChannelDataManager().setListener(onDataUpdated);
        app.getProgramDataManager().setListener(onDataUpdated);
    }

    public ProgramManager GetProgramManager() {
        return mProgramManager;
    }

    void show() {
        mShown = true;
        mContainer.setVisibility(View.VISIBLE);
    }

    /** Rebuilds the whole guide from the current data; focus entering it goes to the programme on air. */
    public void startFull() {
        show();
        update(true);
    }

    private void update(boolean resetFocus) {
        MainApplication app = MainApplication.getMainContext();
        Playlist playlist = app.GetMainAppPlayList();
        // A null playlist gives an empty guide rather than failing.
        mProgramManager.update(playlist == null ? new ArrayList<Video>() : new ArrayList<>(playlist.getPlayList()),
                ((MainAppActivity) mRoot.getContext()).GetProgramGuidCardList());

        View focused = mRows.findFocus();
        // The programme to focus again after the rebuild; when null, the first programme on air,
        // top row first, is chosen instead.
        ProgramManager.TableEntry focusedEntry =
                resetFocus || focused == null ? null : (ProgramManager.TableEntry) focused.getTag();
        if (focused != null) {
            // Park focus outside the rows while they are rebuilt, so it does not leave the guide.
            mInfo.setFocusable(true);
            mInfo.requestFocus();
        }
        // The old items go with their tags, so the old table entries are no longer referenced from
        // the views.
        mRows.removeAllViews();

        View focusTarget = null;
        long now = TcCalendar.getInstance().getTimeInMillis();
        LayoutInflater inflater = LayoutInflater.from(mRows.getContext());
        for (int i = 0; i < mProgramManager.getChannelCount(); i++) {
            Video channel = mProgramManager.getChannel(i);
            View row = inflater.inflate(R.layout.program_guide_row, mRows, false);
            ((TextView) row.findViewById(R.id.guide_channel)).setText(channel.title);
            ViewGroup programs = row.findViewById(R.id.guide_programs);
            View onAir = null;
            ProgramManager.TableEntry entry;
            // Reads entries until getTableEntry returns null past the channel's last programme.
            for (int j = 0; (entry = mProgramManager.getTableEntry(channel.id, j)) != null; j++) {
                TextView item = (TextView) inflater.inflate(R.layout.program_guide_item, programs, false);
                item.setText(formatTime(entry) + "\n" + entry.program.getTitle());
                item.setActivated(entry.isCurrentProgram(now));
                item.setTag(entry);
                item.setOnClickListener(mOnClickListener);
                item.setOnFocusChangeListener(mOnFocusChangeListener);
                programs.addView(item);
                if (onAir == null && item.isActivated()) {
                    onAir = item;
                }
                // Matches by channel id and programme id, because the rebuilt entries are new
                // objects. If the programme is gone, focusTarget can stay null.
                boolean target = focusedEntry != null
                        ? focusedEntry.channelId == entry.channelId && focusedEntry.program.getId() == entry.program.getId()
                        : item.isActivated();
                if (focusTarget == null && target) {
                    focusTarget = item;
                }
            }
            if (onAir != null) {
                scrollToOnLayout((View) programs.getParent(), onAir);
            }
            mRows.addView(row);
        }
        // Null clears the default, so focus entering the root falls back to the normal search.
        mRoot.setDefaultFocus(focusTarget);
        if (focused != null) {
            if (focusTarget != null) {
                focusTarget.requestFocus();
            } else {
                // No matching item: focus goes to the rows so it still stays in the guide.
                mRows.requestFocus();
            }
            // After the rebuild the info line stops taking focus again.
            mInfo.setFocusable(false);
        }
        // Without focus in the rows, no item's focus listener refreshes the info line, so stale
        // text is cleared.
        if (mRows.findFocus() == null) {
            mInfo.setText("");
        }
    }

    /** Once laid out, a row without focus scrolls so that its programme on air comes first. */
    private static void scrollToOnLayout(View scroller, final View item) {
        scroller.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // One-shot: it runs on the first layout after the rebuild only.
                v.removeOnLayoutChangeListener(this);
                // A row that holds focus is left alone, so the scroll does not move it away from
                // the focused item.
                if (!v.hasFocus()) {
                    v.scrollTo(item.getLeft(), 0);
                }
            }
        });
    }

    private String formatTime(ProgramManager.TableEntry entry) {
        // Both ends in HH:mm, e.g. "20:00 - 21:00".
        return mTimeFormat.format(new Date(entry.entryStartUtcMillis)) + " - "
                + mTimeFormat.format(new Date(entry.entryEndUtcMillis));
    }
}
