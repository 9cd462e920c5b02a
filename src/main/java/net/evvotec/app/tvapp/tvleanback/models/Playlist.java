/*
 * Keeps an ordered list of videos and a cursor into it, with every method synchronized on the
 * instance.
 */
package net.evvotec.app.tvapp.tvleanback.models;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos live in the inner list; clear and size act on it, not on the ArrayList contents this
 * class extends.
 */
public class Playlist extends ArrayList<Parcelable> {
    private List<Video> playlist = new ArrayList<>();
    private int currentPosition = 0;

    @Override
    public synchronized void clear() {
        playlist.clear();
    }

    public synchronized void add(Video video) {
        playlist.add(video);
    }

    public synchronized void setCurrentPosition(int pos) {
        currentPosition = pos;
    }

    /**
     * Returns the video at pos without moving the cursor; a pos out of range throws.
     */
    public synchronized Video getCurrentPosition(int pos) {
        return playlist.get(pos);
    }

    /**
     * Returns the live list, so a change made through it skips this object's lock.
     */
    public synchronized List<Video> getPlayList() {
        return playlist;
    }


    public synchronized int size() {
        return playlist.size();
    }

    /**
     * Example: with 3 videos and the cursor at 2, the method returns null and the cursor stays at
     * 2.
     */
    public synchronized Video next() {
        if (currentPosition + 1 < size()) {
            currentPosition++;
            return playlist.get(currentPosition);
        }
        return null;
    }

    public synchronized Video previous() {
        if (currentPosition - 1 >= 0) {
            currentPosition--;
            return playlist.get(currentPosition);
        }
        return null;
    }
}
