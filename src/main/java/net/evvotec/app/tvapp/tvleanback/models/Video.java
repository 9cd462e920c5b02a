/*
 * An immutable record of one channel or recording, with its programme-guide ids, times and channel
 * pin, that can cross component boundaries as a Parcelable. VideoBuilder collects values in any
 * order, and build() hands them to the private constructor. The Parcel constructor and
 * writeToParcel move the same fifteen fields in one fixed order, which both must share for a round
 * trip to put each value back in its own field.
 */
package net.evvotec.app.tvapp.tvleanback.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A playable channel or recording, handed to the players as the intent extras "Video" and
 * "playlist" and kept with Gson as "current_video". Built with {@link VideoBuilder}.
 */
public final class Video implements Parcelable {
    /**
     * VideoCursorMapper fills this from the id_channel column, so it holds the channel id rather
     * than a row id.
     */
    public final long id;
    public final String title;
    public final String description;
    public final String category;
    public final String videoUrl;
    public final String bgImageUrl;
    public final String cardImageUrl;
    public final String studio;
    public final String displayNo;
    public final String epgId;
    public final String epgProgId;
    public final String progTypeId;
    public final String epgStart;
    public final String epgStop;
    public final String chPin;

    /**
     * Private, so instances come only from VideoBuilder or from a Parcel.
     */
    private Video(long id, String title, String description, String category, String videoUrl, String bgImageUrl, String cardImageUrl, String studio, String displayNo, String epgId, String epgProgId, String progTypeId, String epgStart, String epgStop, String chPin) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.category = category;
        this.videoUrl = videoUrl;
        this.bgImageUrl = bgImageUrl;
        this.cardImageUrl = cardImageUrl;
        this.studio = studio;
        this.displayNo = displayNo;
        this.epgId = epgId;
        this.epgProgId = epgProgId;
        this.progTypeId = progTypeId;
        this.epgStart = epgStart;
        this.epgStop = epgStop;
        this.chPin = chPin;
    }

    /**
     * Reads in exactly the order writeToParcel writes: one long, then fourteen strings. Adding or
     * moving a field on one side only shifts every later value into the wrong field.
     */
    protected Video(Parcel in) {
        id = in.readLong();
        title = in.readString();
        description = in.readString();
        category = in.readString();
        videoUrl = in.readString();
        bgImageUrl = in.readString();
        cardImageUrl = in.readString();
        studio = in.readString();
        displayNo = in.readString();
        epgId = in.readString();
        epgProgId = in.readString();
        progTypeId = in.readString();
        epgStart = in.readString();
        epgStop = in.readString();
        chPin = in.readString();
    }

    /**
     * The framework finds this static CREATOR by name to rebuild a Video from a Parcel, for
     * example when it arrives as an intent extra.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            // Returns an array of nulls of the requested length, which the framework then fills.
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns it as null, so fields left unset in the
        // builder survive the round trip.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(videoUrl);
        dest.writeString(bgImageUrl);
        dest.writeString(cardImageUrl);
        dest.writeString(studio);
        dest.writeString(displayNo);
        dest.writeString(epgId);
        dest.writeString(epgProgId);
        dest.writeString(progTypeId);
        dest.writeString(epgStart);
        dest.writeString(epgStop);
        dest.writeString(chPin);
    }

    // Builder for Video object.
    public static class VideoBuilder {
        /**
         * Fields never set reach build() as 0 for id and null for every string.
         */
        private long id;
        private String title;
        private String description;
        private String category;
        private String videoUrl;
        private String bgImageUrl;
        private String cardImageUrl;
        private String studio;
        private String displayNo;
        private String epgId;
        private String epgProgId;
        private String progTypeId;
        private String epgStart;
        private String epgStop;
        private String chPin;

        /**
         * Each setter returns this so the calls chain, as in VideoCursorMapper. Calling the same
         * setter twice keeps the last value.
         */
        public VideoBuilder id(long id) {
            this.id = id;
            return this;
        }

        public VideoBuilder title(String title) {
            this.title = title;
            return this;
        }

        public VideoBuilder description(String description) {
            this.description = description;
            return this;
        }

        public VideoBuilder category(String category) {
            this.category = category;
            return this;
        }

        public VideoBuilder videoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public VideoBuilder bgImageUrl(String bgImageUrl) {
            this.bgImageUrl = bgImageUrl;
            return this;
        }

        public VideoBuilder cardImageUrl(String cardImageUrl) {
            this.cardImageUrl = cardImageUrl;
            return this;
        }

        public VideoBuilder studio(String studio) {
            this.studio = studio;
            return this;
        }

        public VideoBuilder displayNo(String displayNo) {
            this.displayNo = displayNo;
            return this;
        }

        public VideoBuilder epgId(String epgId) {
            this.epgId = epgId;
            return this;
        }

        public VideoBuilder epgProgId(String epgProgId) {
            this.epgProgId = epgProgId;
            return this;
        }

        public VideoBuilder progTypeId(String progTypeId) {
            this.progTypeId = progTypeId;
            return this;
        }

        public VideoBuilder epgStart(String epgStart) {
            this.epgStart = epgStart;
            return this;
        }

        public VideoBuilder epgStop(String epgStop) {
            this.epgStop = epgStop;
            return this;
        }

        public VideoBuilder chPin(String chPin) {
            this.chPin = chPin;
            return this;
        }

        /**
         * No field is checked, so a Video may have a null title or URL. The builder keeps its
         * values, so a second build() repeats every field not set again.
         */
        public Video build() {
            return new Video(id, title, description, category, videoUrl, bgImageUrl, cardImageUrl, studio, displayNo, epgId, epgProgId, progTypeId, epgStart, epgStop, chPin);
        }
    }
}
