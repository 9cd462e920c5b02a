package net.evvotec.app.tvapp.tvleanback.dvb;

/**
 * A channel of a TV input, as the TV provider lists it.
 */
public class ChannelInfo {
    public final String number;
    public final String name;
    /**
     * The provider's channel logo URI, kept as text.
     */
    public final String logoUrl;

    public ChannelInfo(String number, String name, String logoUrl) {
        this.number = number;
        this.name = name;
        this.logoUrl = logoUrl;
    }

    public String getChNumber() {
        return number;
    }

    public String getChName() {
        return name;
    }
}
