package net.evvotec.app.tvapp.tvleanback.models;

import com.google.gson.annotations.SerializedName;

/**
 * One item of a row; the settings rows read it from res/raw JSON with Gson. The type picks the
 * presenter (see CardPresenterSelector). Channel fields are strings as the video table keeps them.
 */
public class Card {

    @SerializedName("id")
    private int mId = 0;

    @SerializedName("title")
    private String mTitle = "";

    @SerializedName("description")
    private String mDescription = "";

    @SerializedName("extraText")
    private String mExtraText = "";

    /**
     * No initializer, so this stays null when the JSON has no imageUrl, unlike the text fields,
     * which default to empty.
     */
    @SerializedName("imageUrl")
    private String mImageUrl;

    /**
     * 0 when absent, which as an ARGB colour is fully transparent.
     */
    @SerializedName("footerColor")
    private int mFooterColor = 0;

    @SerializedName("localImageResourceName")
    private String mLocalImageResourceName;

    /**
     * Null when the JSON has no type; callers picking a presenter by type must allow for that.
     */
    @SerializedName("type")
    private Type mType;

    @SerializedName("channelDisplayNo")
    private String mChannelDisplayNo = "";

    /**
     * Numbers kept as strings, defaulting to "0" rather than empty when the JSON leaves them out.
     */
    @SerializedName("channelHit")
    private String mChannelHit = "0";

    @SerializedName("channelOrder")
    private String mChannelOrder = "0";

    @SerializedName("channelPin")
    private String mChannelPin = "0";

    /** Catch-up state: 0 until the availability of the recording has been asked. */
    @SerializedName("availableChecked")
    private int mAvailableChecked = 0;

    /** Catch-up state: 1 when the recording can be played, 0 when not. */
    @SerializedName("availableFlag")
    private int mAvailableFlag = 0;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getExtraText() {
        return mExtraText;
    }

    public void setExtraText(String extraText) {
        mExtraText = extraText;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public int getFooterColor() {
        return mFooterColor;
    }

    /** Name of a drawable of this app, or null when the card shows a remote image. */
    public String getLocalImageResourceName() {
        return mLocalImageResourceName;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public String getChannelDisplayNo() {
        return mChannelDisplayNo;
    }

    public void setChannelDisplayNo(String channelDisplayNo) {
        mChannelDisplayNo = channelDisplayNo;
    }

    public String getChannelHit() {
        return mChannelHit;
    }

    public void setChannelHit(String channelHit) {
        mChannelHit = channelHit;
    }

    public String getChannelOrder() {
        return mChannelOrder;
    }

    public void setChannelOrder(String channelOrder) {
        mChannelOrder = channelOrder;
    }

    public String getChannelPin() {
        return mChannelPin;
    }

    public void setChannelPin(String channelPin) {
        mChannelPin = channelPin;
    }

    public int getAvailableChecked() {
        return mAvailableChecked;
    }

    public void setAvailableChecked(int availableChecked) {
        mAvailableChecked = availableChecked;
    }

    public int getAvailableFlag() {
        return mAvailableFlag;
    }

    public void setAvailableFlag(int availableFlag) {
        mAvailableFlag = availableFlag;
    }

    /**
     * Gson matches these names to the JSON "type" string exactly, so renaming a constant breaks
     * every settings file that uses it.
     */
    public enum Type {
        AD_CARD,
        APP_CARD,
        LOOX_APP_GAME_CARD,
        LOOX_DLTV_CATCHUP_CARD,
        LOOX_LIVE_CARD,
        LOOX_LIVE_SPONSOR_CARD
    }
}
