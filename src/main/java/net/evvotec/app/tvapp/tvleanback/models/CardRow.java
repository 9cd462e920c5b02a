package net.evvotec.app.tvapp.tvleanback.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A titled row of cards (the settings rows are read from res/raw JSON with Gson), with the daily
 * HH:mm record window that RecordInfo checks.
 */
public class CardRow {

    @SerializedName("title")
    private String mTitle = "";

    @SerializedName("type")
    private int mType = 0;

    /**
     * Null, not an empty list, when the JSON has no "cards" key.
     */
    @SerializedName("cards")
    private List<Card> mCards;

    @SerializedName("record_enable")
    private boolean mRecordEnable = false;

    /**
     * The daily window is HH:mm strings. Both stay empty when the JSON gives none, as does a false
     * record_enable.
     */
    @SerializedName("record_start")
    private String mRecordStart = "";

    @SerializedName("record_stop")
    private String mRecordStop = "";

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public List<Card> getCards() {
        return mCards;
    }

    public void setCards(List<Card> cards) {
        mCards = cards;
    }

    public boolean getRecord_enable() {
        return mRecordEnable;
    }

    public String getRecord_start() {
        return mRecordStart;
    }

    public String getRecord_stop() {
        return mRecordStop;
    }
}
