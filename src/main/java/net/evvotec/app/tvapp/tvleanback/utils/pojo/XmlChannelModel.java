/*
 * Simple XML mapping of one channel element. It holds stream identifiers and quality, the display
 * name and order, image paths, EPG and program info strings, the default and recommended flags,
 * and the recording settings. An optional nested current_episode element is read into
 * XmlCurrentEpisodeModel. Every element is optional and unknown elements are ignored because
 * strict is off. The class has no setters, so values can only be read through its getters after
 * parsing.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="channel", strict = false)
public class XmlChannelModel {
    /**
     * Numeric elements are declared as Integer, so a missing element leaves null. Unboxing such a
     * value into an int would throw a NullPointerException.
     */
    @Element(name = "channelid", required = false)
    private Integer channelid;
    @Element(name = "refid", required = false)
    private String refid;
    @Element(name = "streamingtype", required = false)
    private Integer streamingtype;
    @Element(name = "streamquality", required = false)
    private Integer streamquality;
    @Element(name = "name", required = false)
    private String name;
    @Element(name = "order", required = false)
    private Integer order;
    @Element(name = "service_id", required = false)
    private Integer service_id;
    /**
     * The annotation binds this field to the XML element thumbnailpath, so the element name comes
     * from the annotation and not from the field name.
     */
    @Element(name = "thumbnailpath", required = false)
    private String thumbnaipath;
    @Element(name = "imagepath", required = false)
    private String imagepath;
    @Element(name = "programinfo", required = false)
    private String programinfo;
    @Element(name = "epginfo", required = false)
    private String epginfo;
    /**
     * Both flags are primitive booleans, so an absent element reads as false rather than null.
     */
    @Element(name = "is_default", required = false)
    private boolean is_default;
    @Element(name = "recommended", required = false)
    private boolean recommended;
    /**
     * The value is kept as raw text; no date parsing happens here.
     */
    @Element(name = "generated_datetime", required = false)
    private String generated_datetime;
    @Element(name = "maximumRecordableChannels", required = false)
    private Integer maximumRecordableChannels;
    @Element(name = "id_tc_channel", required = false)
    private Integer id_tc_channel;
    @Element(name = "record_enable", required = false)
    private Integer record_enable;
    /**
     * The recording start and stop values are kept as raw strings and are not parsed.
     */
    @Element(name = "record_start", required = false)
    private String record_start;
    @Element(name = "record_stop", required = false)
    private String record_stop;
    /**
     * This nested element is parsed through XmlCurrentEpisodeModel's own mapping and stays null
     * when the channel has no current_episode child.
     */
    @Element(name = "current_episode", required = false)
    private XmlCurrentEpisodeModel mCurrentEpisode;

    public Integer getChannelid(){
        return channelid;
    }

    public String getRefid(){
        return refid;
    }

    public Integer getStreamquality(){
        return streamquality;
    }

    public String getName(){
        return name;
    }

    public Integer getOrder(){
        return order;
    }

    public String getThumbnaipath(){
        return thumbnaipath;
    }

    public String getImagepath(){
        return imagepath;
    }

    public String getPrograminfo(){
        return programinfo;
    }

    public String getEpginfo(){
        return epginfo;
    }

    public Integer getStreamingtype(){
        return streamingtype;
    }

    public boolean getIsdefault(){
        return is_default;
    }

    public boolean getRecommended(){
        return recommended;
    }

    public Integer getRecord_enable(){
        return record_enable;
    }

    public String getRecord_start(){
        return record_start;
    }

    public String getRecord_stop(){
        return record_stop;
    }

    public XmlCurrentEpisodeModel getmCurrentEpisode(){
        return mCurrentEpisode;
    }

    public String getGenerated_datetime(){
        return generated_datetime;
    }

    public Integer getId_tc_channel(){return  id_tc_channel;}

    public Integer getService_id(){return service_id;}

    public Integer getMaximumRecordableChannels() { return maximumRecordableChannels; }
}
