/*
 * Extends Card with what a channel or programme card needs: background, community, programme-guide
 * and programme ids, start and stop times, channel id, programme types, studio, video source and a
 * favourite flag. Gson fills each field from the JSON key named in its SerializedName, and the
 * plain getters and setters read or change it afterwards.
 */
package net.evvotec.app.tvapp.tvleanback.models;

import com.google.gson.annotations.SerializedName;

/**
 * Card of a channel or a programme: where it plays, its programme guide ids and times, and
 * whether the channel is a favourite.
 */
public class VideoCard extends Card {

    /**
     * Every string field starts as "", so a card whose JSON lacks the key, or one made with new,
     * returns "" from its getter rather than null.
     */
    @SerializedName("background")
    private String mBackground = "";

    @SerializedName("community")
    private String mCommunity = "";

    /**
     * Gson matches the key string, not the Java name, so renaming a field is harmless but changing
     * the key stops the old JSON key from being read.
     */
    @SerializedName("epgId")
    private String mEpgId = "";

    @SerializedName("epgProgId")
    private String mEpgProgId = "";

    @SerializedName("epgStart")
    private String mEpgStart = "";

    @SerializedName("epgStop")
    private String mEpgStop = "";

    /**
     * A string channel id kept apart from the int id inherited from Card.
     */
    @SerializedName("idChannel")
    private String mIdChannel = "";

    /** Comma list of programme type ids, e.g. "7,15,99". */
    @SerializedName("programType")
    private String mProgramType = "";

    @SerializedName("studio")
    private String mStudio = "";

    @SerializedName("videoSource")
    private String mVideoSource = "";

    /**
     * A primitive boolean, so a missing key leaves the card not a favourite.
     */
    @SerializedName("favorite")
    private boolean mFavorite = false;

    public String getBackground() {
        return mBackground;
    }

    public void setBackground(String background) {
        mBackground = background;
    }

    public String getCommunity() {
        return mCommunity;
    }

    public void setCommunity(String community) {
        mCommunity = community;
    }

    public String getEpgId() {
        return mEpgId;
    }

    public void setEpgId(String epgId) {
        mEpgId = epgId;
    }

    public String getEpgProgId() {
        return mEpgProgId;
    }

    public void setEpgProgId(String epgProgId) {
        mEpgProgId = epgProgId;
    }

    public String getEpgStart() {
        return mEpgStart;
    }

    public void setEpgStart(String epgStart) {
        mEpgStart = epgStart;
    }

    public String getEpgStop() {
        return mEpgStop;
    }

    public void setEpgStop(String epgStop) {
        mEpgStop = epgStop;
    }

    public String getIdChannel() {
        return mIdChannel;
    }

    public void setIdChannel(String idChannel) {
        mIdChannel = idChannel;
    }

    public String getProgramType() {
        return mProgramType;
    }

    public void setProgramType(String programType) {
        mProgramType = programType;
    }

    public String getStudio() {
        return mStudio;
    }

    public void setStudio(String studio) {
        mStudio = studio;
    }

    public String getVideoSource() {
        return mVideoSource;
    }

    public void setVideoSource(String videoSource) {
        mVideoSource = videoSource;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }
}
