/*
 * Simple XML mapping of a channel's current_episode element. It holds the episode id and name, the
 * start and stop times, the thumbnail path, the streaming type, and the program id and name. Every
 * element is optional, so any absent element reads as null, and unknown elements are skipped.
 */
package net.evvotec.app.tvapp.tvleanback.utils.pojo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="current_episode", strict = false)
public class XmlCurrentEpisodeModel {
    @Element(name = "episodeid", required = false)
    private String episodeid;
    @Element(name = "name", required = false)
    private String name;
    /**
     * The start and stop values stay as text, so any time parsing or comparison is left to
     * callers.
     */
    @Element(name = "dtmstart", required = false)
    private String dtmstart;
    @Element(name = "dtmstop", required = false)
    private String dtmstop;
    @Element(name = "thumbnailpath", required = false)
    private String thumbnailpath;
    @Element(name = "streamingtype", required = false)
    private Integer streamingtype;
    @Element(name = "programid", required = false)
    private Integer programid;
    @Element(name = "programname", required = false)
    private String programname;

    public String getEpisodeid(){
        return  episodeid;
    }
    public String getName(){
        return name;
    }
    public String getDtmstart(){
        return dtmstart;
    }
    public String getDtmstop(){
        return dtmstop;
    }
    public String getThumbnailpath(){
        return thumbnailpath;
    }
    public Integer getStreamingtype(){
        return streamingtype;
    }
    public Integer getProgramid(){
        return programid;
    }
    public String getProgramname(){
        return programname;
    }
}
